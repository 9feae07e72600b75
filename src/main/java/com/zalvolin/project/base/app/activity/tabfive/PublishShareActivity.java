/*
 * Lets the user write a share post with a title, text and up to 5 images, and submit it for the id
 * passed as share_id. The images live in the app-wide MyApplication.mDataList: the grid adapter
 * shows it, the camera result adds to it, and onDestroy clears it. Submitting scales each image
 * and then uploads them one at a time. MyThread sends one bitmap, uploadHandler receives the
 * result on the main thread and starts the next upload, and after the last one it sends
 * AppBo.publishFightBask with the joined image addresses. DataCallBack reports the outcome, and on
 * success it notifies RefreshUserMsgMgr and closes the screen.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.BitmapUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.ImagePublishAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.bo.UpImageBo;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.entity.ImageItem;
import com.zalvolin.project.base.uis.ImageBucketChooseActivity;
import com.zalvolin.project.base.uis.ImageZoomActivity;
import com.zalvolin.ui.tools.TopUtil;
import com.zalvolin.widget.GridNoScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布晒单
 *
 */
public class PublishShareActivity extends BaseVPBActivity {
    private ImagePublishAdapter mAdapter;
    private GridNoScrollView mGridView;
    private TextView topRight;

    /**
     * Request code for the camera; onActivityResult matches it to add the photo.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * File path handed to the camera by takePhoto and read back in onActivityResult.
     */
    private String path = "";
    private EditText titleTv,contentEt;
    private String title,content;
    /**
     * Scaled images waiting to be uploaded, in mDataList order, without any that failed to decode.
     */
    private List<Bitmap> bitMapList = new ArrayList<Bitmap>();
    /**
     * Number of uploads started so far, which is also the index of the next bitmap to send.
     */
    private int num= 0;
    /**
     * Comma-joined image addresses returned by the uploads.
     */
    private String headerPic="";

    @Override
    protected void initComponents() {
        mGridView = (GridNoScrollView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, MyApplication.mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid shows one extra cell after the images. Tapping that cell, whose
                // position equals the image count, opens the picker popup; any other cell opens
                // that image in ImageZoomActivity. Example: with 2 images, position 2 is the add
                // cell.
                if (position == getDataSize()) {
                    // 增加一张图片
                    new PopupWindows(PublishShareActivity.this, mGridView);
                } else {
                    Intent intent = new Intent(PublishShareActivity.this, ImageZoomActivity.class);
                    intent.putExtra(
                                    "current_img_position",
                                    position);
                    startActivity(intent);
                }
            }
        });
        topRight = (TextView) findViewById(R.id.top_right_title);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("提交");
        titleTv = (EditText) findViewById(R.id.titleTv);
        contentEt = (EditText) findViewById(R.id.contentEt);
    }

    private String fightId;
    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, "我要晒单");
        fightId= getIntent().getStringExtra("share_id");

        topRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                title = titleTv.getText().toString().trim();
                content = contentEt.getText().toString().trim();

                // Checks run in order: a title is required first, then at least one image.
                if(StringUtil.isEmpty(title)){
                    ToastUtil.showShort("请输入晒单标题");
                }else if(MyApplication.mDataList.size()<=0){
                    ToastUtil.showShort("请选择晒单奖品");
                }else{
                    showProgressDialog("图片上传中...");
                    // Upload state is reset, so a second submit after a failure starts again from
                    // the first image with an empty address list.
                    bitMapList.clear();
                    num = 0;
                    headerPic = "";
                    for (int i = 0; i < MyApplication.mDataList.size(); i++) {
                        ImageItem entity = MyApplication.mDataList.get(i);
                        try {
                            // Each image is scaled with BitmapUtil.revitionImageSize using 700. An
                            // image that throws IOException is left out, and the rest are still
                            // sent.
                            Bitmap img = BitmapUtil.revitionImageSize(entity.sourcePath,700);
                            bitMapList.add(img);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first upload starts here. num becomes 1 so the handler knows which
                    // index comes next. If no image decoded, nothing is sent.
                    if(bitMapList.size()>0){
                        num++ ;
                        new MyThread(bitMapList.get(0)).start();
                    }else{
                        dismissProgressDialog();
                        ToastUtil.showShort("图片上传失败");
                    }
                }
            }
        });
    }

    /**
     * Runs a single upload off the main thread; the result comes back as a Message to
     * uploadHandler.
     */
    class MyThread extends Thread {
        private Bitmap bitmap;
        public MyThread(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            UpImageBo.newInstance(getApplicationContext()).uploadImg(MyApplication.user.id,uploadHandler,bitmap);
        }

    }

    /**
     * 逐张上传图片，全部上传后提交晒单
     */
    Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what above 0 means the upload succeeded, and msg.obj then holds a JSON string
            // whose data field is the image address.
            if (msg.what > 0) {
                JSONObject json = new JSONObject();
                json = JSONObject.parseObject((String) msg.obj);
                Log.e("cdj","发布晒单图片json："+json.toString());
                headerPic+=json.getString("data")+",";
                // Example with 3 images: the first reply arrives with num at 1, so bitmap 1 starts
                // and num becomes 2. The second reply starts bitmap 2 and num becomes 3. The third
                // reply finds num equal to the size, so the trailing comma is cut and the post is
                // sent.
                if(num<bitMapList.size()){
                    new MyThread(bitMapList.get(num)).start();
                    num++;
                }else{
                    headerPic = headerPic.substring(0,headerPic.length()-1);
                    dismissProgressDialog();
                    showProgressDialog("晒单中...");
                    Log.e("cdj","发布晒单图片地址："+headerPic);
                    AppBo.newInstance(mContext).publishFightBask(new DataCallBack(), fightId, title, content,headerPic);
                }

            }else{
                // A failed upload ends the chain: no later images are sent and the post is not
                // published.
                ToastUtil.showShort("图片上传失败");
                dismissProgressDialog();
            }
        };
    };


    private class DataCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            // On success RefreshUserMsgMgr is notified and the screen closes, and closing also
            // clears mDataList in onDestroy.
            if (response.isSuccess()) {
                ToastUtil.showShort("晒单成功");
                RefreshUserMsgMgr.newInstance().notifyDataSetChanged();
                finish();
            } else {
                ToastUtil.showShort("晒单失败");
            }
        }

        @Override
        public void progress(Object... objects) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
        }
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_publish_share;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is added only while fewer than 5 images are
                // held, and only if a path was recorded.
                if (MyApplication.mDataList.size() < 5 && resultCode == RESULT_OK) {
                    if(!TextUtils.isEmpty(path)){
                        ImageItem item = new ImageItem();
                        item.sourcePath = path;
                        MyApplication.mDataList.add(item);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid on each return, so images added to mDataList while the screen was away,
        // including a camera result added in onActivityResult just before this, show up.
        notifyDataChanged();
    }

    private int getDataSize() {
        return MyApplication.mDataList == null ? 0 : MyApplication.mDataList.size();
    }

    /**
     * Slots left under the limit of 5, never negative; with 3 images it returns 2. The popup
     * passes it to the album picker as can_add_image_size.
     */
    private int getAvailableSize() {
        int availSize = 5 - MyApplication.mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i++) {
                s.charAt(i);
            }
        }
        return path;
    }

    /**
     * 照相获取图片
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The photo goes to a file named by the current time in milliseconds, under the myimage
        // folder of external storage. The folder is created when the file is new, and a leftover
        // file with the same name is deleted.
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Recorded before the camera opens, because the camera writes to this path and
        // onActivityResult adds the path to mDataList.
        path = vFile.getPath();

        Uri cameraUri = Uri.fromFile(vFile);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // mDataList is app-wide, so clearing it here keeps these images from showing up the next
        // time this screen opens.
        MyApplication.mDataList.clear();
        super.onDestroy();
    }


    /**
     * 选择框
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Builds a full-screen popup over a translucent backdrop and shows it centered on parent
         * as soon as it is built. Its three buttons open the camera, open the album picker, or
         * just close the popup, and each of them closes the popup.
         */
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
            RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            ll_popup.setBackgroundColor(Color.parseColor("#80000000"));
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    dismiss();

                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishShareActivity.this, ImageBucketChooseActivity.class);
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
