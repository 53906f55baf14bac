/*
 * Lets the user pick up to nine photos or videos and sends each one as a chat message. onClick
 * opens ImagePicker, and onActivityResult sorts each selected file by the MIME type of its
 * extension. Videos are copied into video storage under their content MD5, probed with MediaPlayer
 * for duration and size, then sent at once. Images are compressed with Luban and sent from its
 * success callback.
 */
package com.netease.nim.uikitKf.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.common.util.file.AttachmentStore;
import com.netease.nim.uikitKf.common.util.storage.StorageType;
import com.netease.nim.uikitKf.common.util.storage.StorageUtil;
import com.netease.nim.uikitKf.common.util.string.MD5;
import com.netease.nim.uikitKf.imagepicker.GlideLoader;
import com.netease.nim.uikitKf.imagepicker.ImagePicker;
import com.netease.nim.uikitKf.imagepicker.bean.MediaFile;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class VideoAction extends BaseAction {

    public VideoAction() {
        super(R.mipmap.icon_zp, R.string.input_panel_video);
    }

    @Override
    public void onClick() {
        // The selected MediaFile list comes back to onActivityResult under EXTRA_SELECT_ITEMS.
        ImagePicker.getInstance()
                .setTitle("相册与视频")
                .showImage(true)
                .showVideo(true)
                .setMaxCount(9)
                .setImageLoader(new GlideLoader(getActivity()))   //设置图片加载器
                .start(getActivity(), makeRequestCode(2));
    }

    /**
     * Returns null when creation throws. MediaPlayer.create also returns null when it cannot open
     * the file, so callers must check the result.
     */
    private MediaPlayer getVideoMediaPlayer(File file){
        try {
            return MediaPlayer.create(getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 2 is handled; a cancelled pick or any other
        // code is ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            List<MediaFile> mediaFiles = (List<MediaFile>) data.getSerializableExtra(ImagePicker.EXTRA_SELECT_ITEMS);
            Log.i("TAG","mediaFiles=="+mediaFiles.size());
            for(int i=0;i<mediaFiles.size();i++){
                Log.i("TAG","mediaFiles=="+mediaFiles.get(i).getPath());
                // A file whose extension has a video MIME type counts as a video; every other item
                // goes through image compression.
                String ext = mediaFiles.get(i).getPath().substring(mediaFiles.get(i).getPath().lastIndexOf('.') + 1).toLowerCase();
                // With no dot in the path, lastIndexOf returns -1, so ext becomes the whole
                // lowercased path. For "/sdcard/DCIM/clip.MP4", ext is "mp4", which maps to
                // video/mp4.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if(mimeType != null && mimeType.startsWith("video/")){
                    //视频上传
                    String path = mediaFiles.get(i).getPath();
                    String name = MD5.getStreamMD5(path);
                    String dest = StorageUtil.getWritePath(name + "." + ext, StorageType.TYPE_VIDEO);
                    long copy = AttachmentStore.copy(path, dest);
                    // A copy result of -1 marks failure: no message is sent, and only a toast is
                    // shown.
                    if (copy == -1) {
                        ToastHelper.showToast(getActivity(), R.string.video_exception);
                    } else {
                        MediaPlayer mediaPlayer = getVideoMediaPlayer(new File(dest));
                        // Duration is in milliseconds. If the player could not be created,
                        // duration, width and height all fall back to 0 and the message is still
                        // sent.
                        long duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
                        int height = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
                        int width  = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth() ;
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        // The message points at the copied file in video storage, not the picked
                        // original, and uses the MD5 as its name.
                        IMMessage message = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), new File(dest), duration, width, height, name);
                        sendMessage(message,new File(dest),"");
                    }
                }else {
                    //图片上传
                    Luban.with(getActivity())
                            .load(mediaFiles.get(i).getPath())
                            .ignoreBy(100)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }
                                @Override
                                public void onSuccess(File file) {
                                    IMMessage message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
                                    sendMessage(message,file,"");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed compression drops only that image with a toast; the
                                    // rest of the batch is unaffected.
                                    ToastHelper.showToast(getActivity(), "图片处理失败");
                                }
                            }).launch();
                }
            }
        }
    }

}
