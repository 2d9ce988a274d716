// Stand-in for the host player SDK's vplay interface: the result callback of a vplay request.
package com.iqiyi.video.qyplayersdk.vplay;

public interface IVPlay {
    interface IVPlayCallback {
        void onFail(int code, Object msg);

        void onSuccess(VPlayResponse response);
    }
}
