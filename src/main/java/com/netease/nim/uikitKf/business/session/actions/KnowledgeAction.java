/*
 * Panel action whose click calls sendMessage with no message or file, only the "knowledge" tag.
 */
package com.netease.nim.uikitKf.business.session.actions;

import com.netease.nim.uikitKf.R;

public class KnowledgeAction extends BaseAction {

    public KnowledgeAction() {
        super(R.mipmap.img_zsk, R.string.input_panel_knowledge);
    }

    @Override
    public void onClick() {
        sendMessage(null,null,"knowledge");
    }
}
