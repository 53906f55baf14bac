/*
 * Immutable description of one bottom-bar item, which AppBottomView reads when it builds and
 * restyles its children.
 */
package com.melriza.tcpnim.bottomView;

/**
 * 底部导航的一项：选中图标、未选中图标与标题
 */
public class AppBotViewAttribute {

    /**
     * Both icons are drawable resource ids passed to ImageView.setImageResource.
     */
    private int selectedIcon;
    private int unselectedIcon;
    private String title;

    public AppBotViewAttribute(int selectedIcon, int unselectedIcon, String title) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.title = title;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getUnselectedIcon() {
        return unselectedIcon;
    }

    public String getTitle() {
        return title;
    }
}
