/*
 * When clicked, opens a fixed web page in a web view from the owning cast panel's activity; the
 * dialog itself is not dismissed here.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

import cast.util.WebViewOpener;

class OpenUrlClickListener implements DialogInterface.OnClickListener{

     final CastPanel owner;

     OpenUrlClickListener(CastPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        WebViewOpener.openWebView(owner.activity, "https://short.example/cast", "");
    }
}
