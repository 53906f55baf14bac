/*
 * Finds "[name]" emoji tags with one shared regex and loads the matching asset picture for each
 * tag.
 */
package com.netease.nim.uikitKf.business.session.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Emoji tags in message text are written as "[name]"; each is drawn from the picture
 * assets/emoji/name.png when the app ships one.
 */
public class EmojiManager {

    /**
     * The brackets hold 1 to 8 characters that are neither brackets nor whitespace. "[smile]"
     * matches, but "[]", "[a b]" and "[toolongname]" do not.
     */
    private static final Pattern pattern = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");

    public static Pattern getPattern() {
        return pattern;
    }

    /**
     * Returns null for a tag that has no picture, so the text stays as typed.
     */
    public static Drawable getDrawable(Context context, String text) {
        // This drops the first and last character, so text must be a whole tag of at least two
        // characters.
        String name = text.substring(1, text.length() - 1);
        try (InputStream in = context.getAssets().open("emoji/" + name + ".png")) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, name);
        } catch (Exception e) {
            // A missing asset or any load error gives null; try-with-resources closes the stream
            // either way.
            return null;
        }
    }
}
