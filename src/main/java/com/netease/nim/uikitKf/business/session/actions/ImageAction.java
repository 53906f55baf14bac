/*
 * Input-panel action for sending a picture. PickImageAction supplies the chosen file through
 * onPicked, which wraps it in an image message named after the file and passes it to sendMessage.
 */
package com.netease.nim.uikitKf.business.session.actions;

import android.util.Log;

import com.netease.nim.uikitKf.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ImageAction extends PickImageAction {

    public ImageAction() {
        super(R.mipmap.icon_ps, R.string.input_panel_photo, true);
    }

    @Override
    protected void onPicked(File file) {
        Log.i("TAG","file====");
        IMMessage message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        sendMessage(message,file,"");
    }

}
