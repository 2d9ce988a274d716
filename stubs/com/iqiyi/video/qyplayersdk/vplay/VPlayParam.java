// Stand-in for the host player SDK's vplay request parameters.
package com.iqiyi.video.qyplayersdk.vplay;

import com.iqiyi.video.qyplayersdk.adapter.IPassportAdapter;

public class VPlayParam {
    final String albumId, tvId, contentType;
    final boolean needCommonParam;
    final IPassportAdapter passportAdapter;

    private VPlayParam(Builder b) {
        albumId = b.albumId;
        tvId = b.tvId;
        contentType = b.contentType;
        needCommonParam = b.needCommonParam;
        passportAdapter = b.passportAdapter;
    }

    public static class Builder {
        private String albumId = "", tvId = "", contentType = "";
        private boolean needCommonParam;
        private IPassportAdapter passportAdapter;

        public Builder albumId(String id) {
            albumId = id == null ? "" : id;
            return this;
        }

        public Builder tvId(String id) {
            tvId = id == null ? "" : id;
            return this;
        }

        public Builder contentType(String type) {
            contentType = type == null ? "" : type;
            return this;
        }

        public Builder needCommonParam(boolean need) {
            needCommonParam = need;
            return this;
        }

        public Builder passportAdapter(IPassportAdapter adapter) {
            passportAdapter = adapter;
            return this;
        }

        public VPlayParam build() {
            return new VPlayParam(this);
        }
    }
}
