/*
 * Renders one chat bubble whose content is either plain text with emoticons or a JSON payload,
 * showing it in a TextView, a WebView or a list view inside the bubble. bindContentView reads the
 * content through getDisplayText and styles the bubble with layoutDirection. It then dispatches on
 * the JSON "Type" value to build clickable spans, load HTML, or fill the list through one of three
 * nested BaseAdapter classes. Holders are recycled across messages, so each branch sets the
 * visibility of the views it uses, and the item click listener is cleared first. Any JSONException
 * falls back to the raw text, and inflateContentView must run before binding so the view fields
 * are set.
 */
package com.netease.nim.uikitKf.business.session.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.business.session.emoji.EmojiManager;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikitKf.common.util.sys.ScreenUtil;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nim.uikitKf.util.Util;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgViewHolderText extends MsgViewHolderBase {

    /**
     * Holds plain text and span-built answers, and is the fallback view whenever JSON parsing
     * throws.
     */
    protected TextView bodyTextView;
    /**
     * Visible only for Knowledge answers whose content has HTML-like tags; every other path hides
     * it.
     */
    private WebView bodyWebView;
    /**
     * Bubble container whose background and padding are set for each message by layoutDirection.
     */
    protected LinearLayout ll;
    /**
     * Rows for the list view; a new list is created on each Forward, Recommend or relative
     * Knowledge bind, so rows never carry over between messages.
     */
    protected List<ClassificationBean> list;
    /**
     * Content of the current Text answer when its source is not NO_ANSWER; only read inside the
     * same bind.
     */
    private String msgStr;
    /**
     * Shared by the Forward, Recommend and Knowledge list paths; its adapter and click listener
     * are replaced on each bind that shows it.
     */
    public MyListView listView;
    /**
     * Rebuilt on each list bind rather than updated in place, so no rows from a previous message
     * remain.
     */
    public ClassificationListAdapter classificationListAdapter;


    public MsgViewHolderText( BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // The layout must define every id looked up in inflateContentView.
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        // Looked up once per holder; the binding code assumes all four views exist in the layout.
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
        bodyWebView = findViewById(R.id.nim_message_item_wv_body);
        ll = findViewById(R.id.ll);
        listView = findViewById(R.id.listView);

    }
    /**
     * Returns true only when fastjson parses the whole string without throwing, and false on any
     * exception. It is a loose gate: the org.json parsing that follows is stricter and can still
     * throw JSONException, for example on an array, which the catch in bindContentView handles.
     */
    public boolean isJson(String string){
        boolean b;
        try{
            JSON.parse(string);
            b=true;
        }catch(Exception e){
            b=false;
        }
        return b;
    }
    @Override
    protected void bindContentView() {
        // Runs first on every bind, because background and padding depend on the direction of the
        // current message and not on the one this recycled holder showed before.
        layoutDirection();
        // Only the link list sets an item click listener; a recycled holder must not keep it.
        listView.setOnItemClickListener(null);

        try {
            // Both checks must pass. Ordinary chat text that contains the word Type fails to parse
            // and goes to the emoticon branch. JSON whose text holds Type but has no Type key
            // fails getString and lands in the catch block.
            if (getDisplayText().contains("Type")&&isJson(getDisplayText())){
                // Every JSON type starts with both text views hidden, and each branch then shows
                // only the view it fills.
                bodyTextView.setVisibility(View.GONE);
                bodyWebView.setVisibility(View.GONE);

                // The content is parsed again for each Type comparison, so the value is read from
                // the same source text every time.
                if("Forward".equals(new JSONObject(getDisplayText()).getString("Type"))){
                listView.setVisibility(View.VISIBLE);
                list = new ArrayList<>();

                JSONObject jsonObject = new JSONObject(getDisplayText());

                // Without a forward object the list stays empty and the list view shows no rows.
                if(jsonObject.has("forward")){
                    JSONObject forward = jsonObject.getJSONObject("forward");
                    ClassificationBean bean = new ClassificationBean();
                    List<String> subList = new ArrayList<>();
                    List<String> listId = new ArrayList<>();
                    // The title comes from preContent and the subtitle from subContent. getString
                    // throws if either is missing, which sends the whole message to the catch
                    // block.
                    bean.setTitle(forward.getString("preContent"));
                    // An entry missing groupName or groupId adds to only one of the two lists, so
                    // subList and listId can differ in length.
                    for (int i = 0; i <forward.getJSONArray("groupInfo").length() ; i++) {
                        JSONObject groupInfo = forward.getJSONArray("groupInfo").getJSONObject(i);
                        if(groupInfo.has("groupName")){
                            subList.add(groupInfo.getString("groupName"));
                        }
                        if(groupInfo.has("groupId")){
                            listId.add(groupInfo.getString("groupId"));
                        }
                    }
                    bean.setSubList(subList);
                    bean.setListId(listId);
                    bean.setMsgType("Forward");
                    bean.setSubTitle(forward.getString("subContent"));
                    list.add(bean);
                }

                // A new adapter per bind keeps rows from a previous message out of this one.
                classificationListAdapter = new ClassificationListAdapter(context, list);
                listView.setAdapter(classificationListAdapter);
                }else if("Knowledge".equals(new JSONObject(getDisplayText()).getString("Type"))){
                    JSONObject jsonObject = new JSONObject(getDisplayText());
                    if(jsonObject.has("Knowledge")){
                        JSONObject knowObj = jsonObject.getJSONObject("Knowledge");
                        if(knowObj.has("Content")){
                            String content = knowObj.getString("Content");
                            // Newlines are stripped only for the marker tests below. Both display
                            // paths in the first branch re-read Content, so the text they show
                            // keeps its newlines.
                            content = content.replace("\n","");

                            // Content with none of the |@ or @| markers is a single answer.
                            // HTML-like tags send it to the WebView and anything else to the
                            // TextView.
                            if(!content.contains("|@") && !content.contains("@|")){
                                if(content.contains("<div")||content.contains("<img")||content.contains("<p")){
                                    bodyTextView.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    bodyWebView.setVisibility(View.VISIBLE);
                                    // Scrolling, zoom and scroll bars are turned off so the
                                    // WebView neither scrolls nor zooms inside the bubble.
                                    bodyWebView.setScrollContainer(false);
                                    bodyWebView.getSettings().setSupportZoom(false);
                                    bodyWebView.setVerticalScrollBarEnabled(false);
                                    bodyWebView.setHorizontalScrollBarEnabled(false);
                                    content = new JSONObject(getDisplayText()).getJSONObject("Knowledge").getString("Content");
                                    // Every backslash is removed before loading, so an escaped
                                    // quote in the stored HTML becomes a plain quote.
                                    content = content.replace("\\","");
                                    bodyWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                                }else{
                                    bodyTextView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    bodyWebView.setVisibility(View.GONE);
                                    String msgstr = new JSONObject(getDisplayText()).getJSONObject("Knowledge").getString("Content");
                                    bodyTextView.setText(msgstr);
                                }
                            }else if(content.contains("|@relative@|") && !content.contains("|@link@|")){
                                listView.setVisibility(View.VISIBLE);
                                list = new ArrayList<>();
                                ClassificationBean bean;
                                // Each piece containing the relative marker is split again: the
                                // first part becomes the title and every later part a sub-list
                                // row, so parts [A, B, C] give title A with rows B and C. A piece
                                // without the marker becomes a title with an empty sub-list, which
                                // ClassificationListAdapter shows with no nested list.
                                String strs[] = Util.splitString(content,"|@classification@|");
                                for (int i = 0; i < strs.length; i++) {
                                    bean = new ClassificationBean();
                                    if(strs[i].contains("|@relative@|")){
                                        String st[] = Util.splitString(strs[i],"|@relative@|");
                                        List<String> subList = new ArrayList<>();
                                        bean.setTitle(st[0]);
                                        for (int j = 1; j < st.length; j++) {
                                            subList.add(st[j]);
                                        }
                                        bean.setSubList(subList);
                                    }else{
                                        bean.setTitle(strs[i]);
                                        bean.setSubList(new ArrayList<String>());
                                    }

                                    list.add(bean);
                                }
                                classificationListAdapter = new ClassificationListAdapter(context, list);
                                listView.setAdapter(classificationListAdapter);

                            }else if(content.contains("|@link@|") && !content.contains("|@relative@|")){
                                listView.setVisibility(View.VISIBLE);
                                list = new ArrayList<>();
                                PageBean bean;
                                String stritem[] = Util.splitString(content,"|@classification@|");
                                List<PageBean> subList = new ArrayList<>();
                                for (int i = 0; i <stritem.length ; i++) {
                                    // Within each piece the part before the first link marker is
                                    // skipped because j starts at 1. Each later part needs the
                                    // link_page marker: its first half becomes the row name and
                                    // its second the page.
                                    if(stritem[i].contains("|@link@|")&&stritem[i] != ""){
                                        String pageMsg[] = Util.splitString(stritem[i],"|@link@|");
                                        for (int j = 1; j < pageMsg.length; j++) {
                                            if(pageMsg[j].contains("|@link_page@|")){
                                                String contentMsg[] = Util.splitString(pageMsg[j],"|@link_page@|");
                                                bean = new PageBean();
                                                bean.setName(contentMsg[0]);
                                                bean.setPage(contentMsg[1]);
                                                subList.add(bean);
                                            }
                                        }
                                    }
                                }

                                // This branch lists PageBean rows directly instead of
                                // classification beans, and it is the only one that installs an
                                // item click listener.
                                PageListAdapter pageListAdapter = new PageListAdapter(context,subList);
                                listView.setAdapter(pageListAdapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                     // The row's page is appended to a fixed package prefix and
                                     // passed to Util.startMainActivity. position indexes subList,
                                     // which backs the adapter's rows one to one.
                                     Util.startMainActivity(context,"com.melriza.ylgjj."+subList.get(position).getPage());

                                    }
                                });
                            }
                        }
                    }

                }else if("Recommend".equals(new JSONObject(getDisplayText()).getString("Type"))){
                    // Recommend builds a single bean with a fixed prompt title and one row per
                    // recommendation Title; entries without a Title key are skipped.
                    listView.setVisibility(View.VISIBLE);
                    list = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(getDisplayText());

                    if(jsonObject.has("Recommends")){
                        JSONArray jsonArray = jsonObject.getJSONArray("Recommends");
                        ClassificationBean bean = new ClassificationBean();
                        List<String> subList = new ArrayList<>();
                        bean.setTitle("猜您是不是想问：");
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            JSONObject recommend = jsonArray.getJSONObject(i);
                            if(recommend.has("Title")){
                                subList.add(recommend.getString("Title"));
                            }
                        }
                        bean.setSubList(subList);
                        list.add(bean);
                    }

                    classificationListAdapter = new ClassificationListAdapter(context, list);
                    listView.setAdapter(classificationListAdapter);

                }else if("Text".equals(new JSONObject(getDisplayText()).getString("Type"))){
                    // Text answers split on AnswerSource. A real answer is shown as-is or with
                    // bracketed spans, while NO_ANSWER adds a fixed four-character span at the
                    // end.
                    if(!"NO_ANSWER".equals(new JSONObject(getDisplayText()).getJSONObject("Text").getString("AnswerSource"))){
                        msgStr = new JSONObject(getDisplayText()).getJSONObject("Text").getString("Content");
                        // Both bracket characters must appear to take the span path; text with
                        // only one of them is shown unchanged below.
                        if(msgStr.contains("【")&&msgStr.contains("】")){
                            String strs[] = Util.splitString(msgStr,"【");
                            listView.setVisibility(View.GONE);
                            bodyTextView.setText("");
                            bodyTextView.setVisibility(View.VISIBLE);
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            for (int i = 0; i < strs.length; i++) {
                                // A piece with no closing bracket is plain text before any option.
                                // Its newlines are stripped and exactly one is added, so each
                                // option starts on its own line.
                                if(!strs[i].contains("】")){
                                    builder.append(strs[i].replace("\n",""));
                                    builder.append("\n");
                                }else{
                                    // Middle pieces are whole options: the bracket and newlines
                                    // are removed, and the span covers exactly the text just
                                    // appended. For example, appending a 3-character option to a
                                    // 10-character builder spans 10 to 13.
                                    if(i != strs.length-1){
                                        String answer = strs[i].replace("】","").replace("\n","");
                                        builder.append(answer);
                                        ClickableSpan answerSpan = new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setUnderlineText(false);
                                            }

                                            @Override
                                            public void onClick(View widget) {}};

                                        builder.setSpan(answerSpan,builder.length()-answer.length(),builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.append("\n");

                                    }else{
                                        // The last piece may carry text after its bracket, so
                                        // split gives [option, rest]. A bare bracket gives an
                                        // empty array because String.split drops trailing empty
                                        // strings, which is why it is replaced with one empty
                                        // string.
                                        String finalStr[] = strs[i].split("】");
                                        if(finalStr.length == 0){
                                            finalStr = new String[]{""};
                                        }
                                        builder.append(finalStr[0]);
                                        ClickableSpan answerSpan = new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setUnderlineText(false);
                                            }
                                            @Override
                                            public void onClick(View widget) {
                                            }};
                                        builder.setSpan(answerSpan,builder.length()-finalStr[0].length(),builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        // Text after the bracket is appended without a span.
                                        // Otherwise a newline ends the option unless the piece
                                        // already contained one.
                                        if(finalStr.length != 1){
                                            builder.append(finalStr[1]);
                                        }else{
                                            if(!strs[i].contains("\n")){
                                                builder.append("\n");
                                            }
                                        }
                                    }
                                }
                            }
                            // LinkMovementMethod routes taps to the ClickableSpans; without it the
                            // spans draw but never receive clicks.
                            bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            bodyTextView.setText(builder);
                        }else{
                            listView.setVisibility(View.GONE);
                            bodyTextView.setText("");
                            bodyTextView.setVisibility(View.VISIBLE);

                            // Content without both brackets is shown as plain text with no spans
                            // or emoticon images.
                            bodyTextView.setText(new JSONObject(getDisplayText()).getJSONObject("Text").getString("Content"));
                        }
                    }else{
                        bodyTextView.setText("");
                        listView.setVisibility(View.GONE);
                        bodyTextView.setVisibility(View.VISIBLE);
                        // NO_ANSWER content gets the same bracket parsing, but newlines are kept
                        // here rather than stripped.
                        String content = new JSONObject(getDisplayText()).getJSONObject("Text").getString("Content");
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if(content.contains("【")&&content.contains("】")){
                            String strs[] = Util.splitString(content,"【");
                            for (int i = 0; i < strs.length; i++) {
                                if(!strs[i].contains("】")){
                                    // A newline is added only when the piece contains none at all,
                                    // so text that already breaks is not given a blank line.
                                    builder.append(strs[i]);
                                    if(!strs[i].contains("\n")){
                                    builder.append("\n");
                                    }
                                }else{
                                    if(i != strs.length-1){
                                        // Only the bracket is removed here, so the span covers any
                                        // newline that stays inside the option text.
                                        String answer = strs[i].replace("】","");
                                        builder.append(answer);
                                        ClickableSpan answerSpan = new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setUnderlineText(false);
                                            }

                                            @Override
                                            public void onClick(View widget) {}};
                                        builder.setSpan(answerSpan,builder.length()-answer.length(),builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        if(!strs[i].contains("\n")){
                                            builder.append("\n");
                                            }
                                    }else{
                                        String finalStr[] = strs[i].split("】");
                                        if(finalStr.length == 0){
                                            finalStr = new String[]{""};
                                        }
                                        builder.append(finalStr[0]);
                                        ClickableSpan answerSpan = new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setUnderlineText(false);
                                            }
                                            @Override
                                            public void onClick(View widget) {
                                            }};

                                        builder.setSpan(answerSpan,builder.length()-finalStr[0].length(),builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        if(finalStr.length != 1){
                                            builder.append(finalStr[1]);
                                        }else{
                                            if(!strs[i].contains("\n")){
                                                builder.append("\n");
                                            }
                                        }
                                        // The fixed label is four characters, which is why the
                                        // span starts at length() minus 4. A label of any other
                                        // length needs that offset changed as well.
                                        builder.append("人工客服");
                                        ClickableSpan clickableSpan = new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setUnderlineText(false);
                                            }

                                            @Override
                                            public void onClick(View widget) {
                                            }
                                        };
                                        // The label is appended after the last option's text and
                                        // newline, so it always ends the message.
                                        builder.setSpan(clickableSpan,builder.length()-4,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                            bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            bodyTextView.setText(builder);
                        }else{
                            // Without brackets the answer is followed by a one-character joiner
                            // and the same four-character label, and the span covers only the
                            // label.
                            String answer = new JSONObject(getDisplayText()).getJSONObject("Text").getString("Content");
                            SpannableStringBuilder answerBuilder = new SpannableStringBuilder();
                            answerBuilder.append(answer+"或");
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View widget) {
                                }
                            };
                            answerBuilder.append("人工客服");
                            answerBuilder.setSpan(clickableSpan,answerBuilder.length()-4,answerBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            bodyTextView.setText(answerBuilder);
                            bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
            } else {
                // Non-JSON text resets all three views, because a recycled holder may last have
                // shown the list or the WebView.
                listView.setVisibility(View.GONE);
                bodyTextView.setText("");
                bodyWebView.setVisibility(View.GONE);
                // Emoticon codes become images scaled to 0.6 of their intrinsic size and aligned
                // to the text bottom.
                bodyTextView.setVisibility(View.VISIBLE);
                // 文本 及 special 及 默认
                bodyTextView.setText(replaceEmoticons(NimUIKit.getContext(), getDisplayText(), 0.6f, ImageSpan.ALIGN_BOTTOM));
                bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }catch (JSONException e){
            // Only JSONException is caught. The JSONObject constructor, getString, getJSONObject
            // or getJSONArray throw it when a key is missing, a value has the wrong type, or the
            // text is not a JSON object.
            e.printStackTrace();
            // A message missing a key shows its text, not what the recycled views held before.
            listView.setVisibility(View.GONE);
            bodyWebView.setVisibility(View.GONE);
            bodyTextView.setVisibility(View.VISIBLE);
            bodyTextView.setText(getDisplayText());
        }

        // Set after every branch, the fallback included, so long-press works on the text view
        // whatever the message shows; the WebView and list view get no such listener here.
        bodyTextView.setOnLongClickListener(longClickListener);
    }
    /**
     * Plain string rows for the nested list inside a classification row. Items are the sub-list
     * strings and ids are their positions.
     */
    class ListAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mList;
        private LayoutInflater mInflater;

        public ListAdapter(Context context,List<String> list) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            if (view == null) {
                // A view is inflated only when none is recycled, and the ViewHolder tag saves a
                // findViewById on each later bind.
                view = mInflater.inflate(R.layout.item_list_adapter, viewGroup, false);
                holder = new ViewHolder();

                holder.tv_text =  view.findViewById(R.id.tv_text);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The row text is the sub-list string itself, with no emoticon or span handling.
            holder.tv_text.setText(mList.get(i));

            // Underlining is set on the TextView's paint on every bind, so each row draws
            // underlined whether or not its view was recycled.
            holder.tv_text.getPaint().setUnderlineText(true);

            return view;

        }

        class ViewHolder {
            TextView tv_text;
        }

    }
    /**
     * Rows for the Knowledge link list. It shows each PageBean's name, and the click listener set
     * in bindContentView reads the page from the same list by position.
     */
    class PageListAdapter extends BaseAdapter {

        private Context mContext;
        private List<PageBean> mList;
        private LayoutInflater mInflater;

        public PageListAdapter(Context context,List<PageBean> list) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_adapter, viewGroup, false);
                holder = new ViewHolder();

                holder.tv_text =  view.findViewById(R.id.tv_text);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only the name is shown; the page stays in the bean for the click listener.
            holder.tv_text.setText(mList.get(i).getName());

            holder.tv_text.getPaint().setUnderlineText(true);

            return view;

        }

        class ViewHolder {
            TextView tv_text;
        }

    }
    /**
     * Top-level rows for Forward, Recommend and relative Knowledge answers. Each row has a title,
     * an optional subtitle and a nested MyListView of its sub-list strings.
     */
    class ClassificationListAdapter extends BaseAdapter {

        private Context mContext;
        private List<ClassificationBean> mList;
        private LayoutInflater mInflater;
        protected List<String> classificationList;

        public ClassificationListAdapter(Context context,List<ClassificationBean> list) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_class_list_adapter, viewGroup, false);
                holder = new ViewHolder();

                holder.class_text =  view.findViewById(R.id.class_text);
                holder.class_subTitle =  view.findViewById(R.id.class_subTitle);
                holder.class_listView =  view.findViewById(R.id.class_listView);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Visibility is set both ways on every bind so a recycled row does not keep the
            // previous row's state. Only an exact empty string hides the view; a null title or
            // subtitle leaves it visible.
            if("".equals(mList.get(i).getTitle())){
                holder.class_text.setVisibility(View.GONE);
            }else{
                holder.class_text.setVisibility(View.VISIBLE);
            }
            if("".equals(mList.get(i).getSubTitle())){
                holder.class_subTitle.setVisibility(View.GONE);
            }else{
                holder.class_subTitle.setVisibility(View.VISIBLE);
            }
            holder.class_text.setText(mList.get(i).getTitle());
            holder.class_subTitle.setText(mList.get(i).getSubTitle());
            // Non-empty sub-lists get a fresh ListAdapter on each bind. An empty one hides the
            // nested list so a recycled row never shows stale items.
            if(mList.get(i).getSubList().size() != 0){
                holder.class_listView.setVisibility(View.VISIBLE);
                ListAdapter listAdapter = new ListAdapter(mContext,mList.get(i).getSubList());
                holder.class_listView.setAdapter(listAdapter);
            }else{
                holder.class_listView.setVisibility(View.GONE);
            }

            return view;

        }
        class ViewHolder {
            TextView class_text;
            TextView class_subTitle;
            MyListView class_listView;
        }

    }

    /**
     * Null or empty content becomes an empty string. Each match of EmojiManager's pattern is then
     * covered by an ImageSpan over the same start and end, so text length and indices are
     * unchanged. Matches with no drawable stay as plain text.
     */
    private static SpannableString replaceEmoticons(Context context, String content, float scale, int alignment) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableString spannable = new SpannableString(content);
        Matcher matcher = EmojiManager.getPattern().matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Drawable drawable = getEmotDrawable(context, content.substring(start, end), scale);
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable, alignment), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Bounds are the intrinsic size times scale, truncated to int: at 0.6 a 64 by 64 drawable
     * becomes 38 by 38. A null drawable is returned untouched.
     */
    private static Drawable getEmotDrawable(Context context, String key, float scale) {
        Drawable drawable = EmojiManager.getDrawable(context, key);
        if (drawable != null) {
            drawable.setBounds(0, 0 , (int)(scale * drawable.getIntrinsicWidth()), (int)(scale * drawable.getIntrinsicHeight()));
        }

        return drawable;
    }

    /**
     * Builds a peer-to-peer text message addressed to NimUIKit's current session id. It only
     * builds the message and does not send it.
     */
    protected IMMessage createTextMessage(String text) {
        return MessageBuilder.createTextMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P, text);
    }

    /**
     * Received messages use the left bubble background with 15dp padding on the left and 10dp on
     * the right, and sent ones mirror that. Vertical padding is 8dp and the text color is black
     * both ways.
     */
    private void layoutDirection() {
        if (isReceivedMessage()) {
            ll.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
            bodyTextView.setTextColor(Color.BLACK);
            ll.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            ll.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground);
            bodyTextView.setTextColor(Color.BLACK);
            ll.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));

        }
    }

    /**
     * This is the only source of the text parsed on every bind, so a subclass that overrides it
     * changes what every branch sees.
     */
    protected String getDisplayText() {
        return message.getContent();
    }

    /**
     * Both return 0; the bubble background is applied to ll in layoutDirection instead.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
