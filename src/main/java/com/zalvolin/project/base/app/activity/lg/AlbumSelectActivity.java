/*
 * Lets the user pick a new avatar image from the camera or the photo album, crops it to 150×150
 * and saves the result. A click launches the camera or the album through SystemCallUtil, and
 * onActivityResult sends either result on to SystemCallUtil.ImageCut. When the crop comes back,
 * its bitmap is written to the head-image directory and the crop intent is returned to the caller
 * before this screen closes. Entry and exit animations are applied on resume and pause.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalvolin.android.tools.FileUtils;
import com.zalvolin.android.tools.SystemCallUtil;
import com.zalvolin.animation.ActivityAnimation;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;

/**
 * 选择头像
 */
public class AlbumSelectActivity extends BaseVPBActivity implements View.OnClickListener{


    private TextView mPhotogragh, mSelectLocalPhoto, menu_view_cancel;


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.menu_view_photograph) {//拍照
            // The camera target is the sdcard directory joined with the head_image_dir string, the
            // same path the cropped bitmap is saved under.
            String imageDir = FileUtils.getSdcardDir()
                    + getString(R.string.head_image_dir);
            SystemCallUtil.camera(mActivity, imageDir);
        } else if (vId == R.id.menu_view_select_local_photo) {//照片
            SystemCallUtil.photoAlbum(mActivity);
        } else if (vId == R.id.menu_view_cancel) {//取消
            finish();
        }
    }

    @Override
    protected void initComponents() {
        mPhotogragh = (TextView) findViewById(R.id.menu_view_photograph);
        mSelectLocalPhoto = (TextView) findViewById(R.id.menu_view_select_local_photo);
        menu_view_cancel = (TextView) findViewById(R.id.menu_view_cancel);
        mPhotogragh.setOnClickListener(this);
        mSelectLocalPhoto.setOnClickListener(this);
        menu_view_cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void onResume() {
        // This runs on every resume, including the return from the camera, album or crop screens,
        // so the entry animation call repeats each time.
        super.onResume();
        // 设置进入动画
        ActivityAnimation.PendingTransitionIn(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 设置退出动画
        ActivityAnimation.PendingTransitionOut(mActivity);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera or album, is ignored and the
        // menu stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == SystemCallUtil.REQUEST_ALBUM) {// 相册返回处理
                Uri albumUri = data.getData();
                SystemCallUtil.ImageCut(mActivity, albumUri, 150, 150);
            } else if (requestCode == SystemCallUtil.REQUEST_CAMERA) {// 相机返回处理
                // The camera result is read from the shared SystemCallUtil.IMAGE_URI rather than
                // from the returned intent.
                SystemCallUtil.ImageCut(mActivity, SystemCallUtil.IMAGE_URI,
                        150, 150);
            } else if (requestCode == SystemCallUtil.REQUEST_CUT) {// 裁剪返回保存处理
                // The crop screen hands back the cropped image as the "data" parcelable extra.
                Bitmap bitmap = data.getParcelableExtra("data");// 裁剪后的头像
                String path = FileUtils.getSdcardDir()
                        + getString(R.string.head_image_dir);
                FileUtils.save(bitmap, path, null);
                // The crop intent itself, still holding the bitmap extra, is passed back to the
                // caller.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }


    @Override
    protected int getMainContentViewId() {
        return R.layout.ui_headimage_slidingdrawer;
    }

}
