/*
 * Builds the chat input bar and connects it to the screen's Container and its list of BaseAction
 * buttons. The constructor finds or inflates the layout, gives each action its position and the
 * container, and wires up the text box and buttons; reload can later swap in a new container.
 * Typed text is sent as a text message through the container's proxy. Activity results come in
 * through onActivityResult, which reads the action's position back out of the request code, so the
 * owning screen has to forward its results here for actions to receive them.
 */
package com.netease.nim.uikitKf.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.model.session.SessionCustomization;
import com.netease.nim.uikitKf.business.session.actions.BaseAction;
import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nim.uikitKf.imagepicker.ImagePicker;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * The chat screen's input bar: a text box with a send button, and a "+" that opens the row of
 * action buttons. The bar is the layout kit_input_panel; when the screen's layout does not include
 * it, it is put below the screen's root view.
 */
public class InputPanel {

    /**
     * This field is not final because reload replaces it. The click listeners read it at click
     * time, so they always use the current container.
     */
    private Container container;
    private final List<BaseAction> actions;
    private SessionCustomization customization;

    public EditText messageEditText;
    public TextView audioRecordBtn;
    private final Button sendButton;
    private final View moreButton;
    private final LinearLayout actionsLayout;

    public InputPanel(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        View panel = rootView.findViewById(R.id.kit_input_panel);
        if (panel == null) {
            // Inflated with no parent because attachBelow adds it with its own layout params.
            panel = LayoutInflater.from(container.activity).inflate(R.layout.kit_input_panel, null);
            attachBelow(rootView, panel);
        }
        messageEditText = panel.findViewById(R.id.kit_input_edit);
        audioRecordBtn = panel.findViewById(R.id.kit_input_audio_record);
        sendButton = panel.findViewById(R.id.kit_input_send);
        moreButton = panel.findViewById(R.id.kit_input_more);
        actionsLayout = panel.findViewById(R.id.kit_input_actions);
        initActions();
        initTextEdit();
    }

    /**
     * Wraps rootView in a vertical LinearLayout. The root gets height 0 and weight 1, so it fills
     * whatever space the wrap-content panel leaves below it. The wrapper takes the root's old
     * place and layout params, so the parent's layout does not change. rootView must already have
     * a ViewGroup parent.
     */
    private static void attachBelow(View rootView, View panel) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        LinearLayout box = new LinearLayout(rootView.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        // The index and params are read before removeView, because once the view is removed its
        // index would be -1.
        int index = parent.indexOfChild(rootView);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        parent.removeView(rootView);
        box.addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        box.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(box, index, params);
    }

    private void initActions() {
        Context context = container.activity;
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            // The list position becomes the upper bits of every request code this action makes, so
            // the action list must keep its order for results to reach the right action.
            action.setIndex(i);
            action.setContainer(container);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setText(action.getTitleId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            // Width 0 with weight 1 makes all action buttons the same width.
            actionsLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the row hides the keyboard first and then tells the proxy. Closing the
                // row only hides it.
                if (actionsLayout.getVisibility() == View.VISIBLE) {
                    actionsLayout.setVisibility(View.GONE);
                } else {
                    hideInputMethod();
                    actionsLayout.setVisibility(View.VISIBLE);
                    container.proxy.onInputPanelExpand();
                }
            }
        });
    }

    private void initTextEdit() {
        // A touch on the box opens the keyboard; the list then scrolls to its end.
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionsLayout.setVisibility(View.GONE);
                    container.proxy.onInputPanelExpand();
                }
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // opens the keyboard.
                return false;
            }
        });
        // The send button takes the place of "+" while there is text to send.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of whitespace counts as empty, so "   " keeps "+" showing and the
                // send button hidden.
                boolean hasText = !TextUtils.isEmpty(s.toString().trim());
                sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                moreButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextMessageSendButtonPressed();
            }
        });
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The box is cleared only when the proxy reports success, so text from a failed send stays
        // for another try. The untrimmed text is the one that is sent.
        if (container.proxy.sendMessage(message, null, "")) {
            messageEditText.setText("");
        }
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    /**
     * Actions keep their positions and their buttons are not rebuilt; only their container
     * changes.
     */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        this.customization = customization;
        for (BaseAction action : actions) {
            action.setContainer(container);
        }
    }

    /**
     * Shows the text box in place of the voice button; with needShowInput it also takes the focus
     * and opens the keyboard.
     */
    public void switchToTextLayout(boolean needShowInput) {
        audioRecordBtn.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        if (needShowInput) {
            messageEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageEditText, 0);
        }
    }

    /**
     * The bar records no audio, so this is true only while a recording runs, which is never.
     */
    public boolean isRecording() {
        return false;
    }

    /**
     * Closes the action row and the keyboard; returns whether anything was open.
     */
    public boolean collapse(boolean immediately) {
        boolean open = actionsLayout.getVisibility() == View.VISIBLE;
        actionsLayout.setVisibility(View.GONE);
        // hideInputMethod is on the left side of ||, so it always runs and the keyboard is closed
        // even when the row was open.
        return hideInputMethod() || open;
    }

    private boolean hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is true only when a keyboard was actually showing and got hidden.
        return imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    /**
     * Hands a result to the action whose position is in the request code (see
     * BaseAction.makeRequestCode), with the picker's uris turned into files first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: 769 gives index (769 >> 8) - 1 = 2. Codes below 256 give -1, and positions past
        // the end of the list are ignored.
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= actions.size()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Any successful result passes through the picker before the action sees it, whichever
            // action started it.
            ImagePicker.getInstance().putResult(container.activity, data);
        }
        // The action receives only the low 8 bits, which is the code it passed to makeRequestCode.
        actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
    }

    public void onPause() {
        hideInputMethod();
    }

    public void onDestroy() {
        actionsLayout.removeAllViews();
    }
}
