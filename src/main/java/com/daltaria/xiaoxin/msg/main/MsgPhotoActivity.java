/*
 * Shows chat images full screen as a swipeable pager, built from the semicolon-separated "pics"
 * extra and opened at the "ID" index. A long press on a page opens a bottom dialog whose keep
 * button checks storage permission and then calls savePic. For a local cached path, savePic copies
 * the file at once. For any other path it hands mHandler to LoadingImgUtil. The handler then
 * writes a bitmap (code 0), inserts a file into MediaStore (code 100) or reports failure (code 2),
 * and closes the dialog. The static currentImageUrl follows the selected page until onDestroy
 * clears it.
 */
package com.daltaria.xiaoxin.msg.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.daltaria.xiaoxin.view.photoview.PhotoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 聊天图片显示
 */
public class MsgPhotoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Copy of piclist that the adapter and the page listener read; both arrays keep the same order
     * and length.
     */
    private String[] pic = null;                                  //照片数组
    private MyViewPager pager;                                 //显示图片的视图
    private SamplePagerAdapter adapter;                         //PAGE的适配器
    /**
     * Static, so it outlives this instance; it is set on page changes and reset to empty in
     * onDestroy.
     */
    public static String currentImageUrl = "";                  //当前图片地址
    private Dialog dialog;                                      //弹窗
    private final String mPageName = "MsgPhotoActivity";
    private String[] piclist;
    /**
     * Request code that links the checkPermission call in onClick to the matching case in
     * onRequestPermissionsResult.
     */
    private final int OPEN_ALBUM = 30;
    /**
     * Paths containing this segment are treated as local files: they are loaded and copied from
     * disk instead of going through the network image cache.
     */
    private String containString = "/orange/pickImgCache/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is created in code and used as the whole content view, so no layout file is
        // inflated.
        pager = new MyViewPager(this);
        AppManager.getInstance().addActivity(this);
        setContentView(pager);
        mHandler = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the activity has gone or is finishing are dropped, so
                // no toast or dialog call touches a dead window.
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        if (msg.what == 0) {
                            Bitmap bmp = null;
                            FileOutputStream fos = null;
                            File saveFilePcff = null;
                            try {
                                // The map is expected to hold one path-to-bitmap entry; the loop
                                // keeps the last key it sees, so {"/a.jpg"=bmp} yields path
                                // "/a.jpg".
                                WeakHashMap<String, Bitmap> bmpMap = (WeakHashMap<String, Bitmap>) msg.obj;
                                String path = "";
                                for (Map.Entry<String, Bitmap> bmpe : bmpMap.entrySet()) {
                                    path = bmpe.getKey();
                                }
                                bmp = bmpMap.get(path);
                                if (bmp == null) {
                                    CommonTools.showToast(MsgPhotoActivity.this, "保存失败");
                                    // Only savePic leads here, and it is reached only from the
                                    // dialog's keep button or a permission grant, so dialog has
                                    // already been built by showDialog.
                                    dialog.dismiss();
                                    return;
                                }
                                File saveDirPcff = new File(Global.SAVEPICTURE);
                                if (!saveDirPcff.exists()) {
                                    saveDirPcff.mkdirs();
                                }
                                String pcffName = System.currentTimeMillis() + ".png";
                                saveFilePcff = new File(saveDirPcff, pcffName);
                                try {
                                    saveFilePcff.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                fos = new FileOutputStream(saveFilePcff);
                                // Written as JPEG at quality 80 into the timestamped file in
                                // Global.SAVEPICTURE.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                if (bmp != null && !bmp.isRecycled()) {
                                    // Recycled right after writing, so this bitmap must not be
                                    // drawn or reused afterwards.
                                    bmp.recycle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonTools.showToast(MsgPhotoActivity.this, "保存失败");
                                dialog.dismiss();
                                return;
                            } finally {
                                // The finally block runs on the early-return failure path too, so
                                // the stream is flushed and closed either way.
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                System.gc();
                            }
                            // This runs only when the try block completed, since a failure inside
                            // it returns from the catch before reaching here.
                            scanPhotos(saveFilePcff.getAbsolutePath(), MsgPhotoActivity.this);
                            CommonTools.showToast(MsgPhotoActivity.this, "保存成功");
                            dialog.dismiss();
                        } else if (msg.what == 100) {
                            try {
                                // Here msg.obj is a file path; String.valueOf turns a null obj
                                // into the text "null" instead of throwing.
                                MediaStore.Images.Media.insertImage(getContentResolver(), String.valueOf(msg.obj), "", null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // 最后通知图库更新
                            CommonTools.updateAlbum(MsgPhotoActivity.this.getApplicationContext());
                            CommonTools.showToast(MsgPhotoActivity.this, "保存成功");
                            dialog.dismiss();
                        } else if (msg.what == 2) {
                            CommonTools.showToast(getApplicationContext(), "该图片无法保存");
                            // Unlike the other branches, this one checks for null, because the
                            // failure callbacks can post code 2 independently of the dialog.
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }
                    }
                }

            }
        };
        try {
            Bundle bundle = getIntent().getExtras();
            // Example: pics "a.jpg;b.jpg" with ID 1 gives two pages and opens on b.jpg. A missing
            // extra or an ID out of range throws, and the exception is only logged by the catch
            // below.
            int id = bundle.getInt("ID");
            String picsStr = bundle.getString("pics");
            // String.split drops trailing empty strings. An empty pics value still yields one
            // empty entry, which the adapter shows as the fallback image.
            piclist = picsStr.split(";");
            pic = new String[piclist.length];
            for (int i = 0; i < piclist.length; i++) {
                pic[i] = piclist[i];
            }
            adapter = new SamplePagerAdapter();
            pager.setAdapter(adapter);
            pager.setCurrentItem(id);
            currentImageUrl = pic[id];
            // Keeps the static currentImageUrl in step with swipes; savePic itself reads
            // pager.getCurrentItem() instead.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                public void onPageSelected(int position) {
                    currentImageUrl =pic[position];
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showDialog() {
        // The dialog and its three button listeners are built once and then reused on every later
        // long press.
        if (dialog == null) {
            View viewDialog = LayoutInflater.from(this).inflate(R.layout.popmenulongbtn, null);
            Button btnKeep = (Button) viewDialog.findViewById(R.id.btn_keep);
            Button btnShutdown = (Button) viewDialog.findViewById(R.id.btn_shutdown);
            Button btnCancel = (Button) viewDialog.findViewById(R.id.btn_cancel);
            btnKeep.setOnClickListener(this);
            btnShutdown.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(viewDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        // Gravity and width are reapplied after each show, keeping the dialog pinned to the bottom
        // at full screen width.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = CommonTools.getScreenWidth(this);
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_keep:
                // savePic runs here only when checkPermission returns false. The OPEN_ALBUM code
                // routes a permission answer to onRequestPermissionsResult, which saves after a
                // grant.
                if (!CommonTools.checkPermission(this, null, new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE }, OPEN_ALBUM)) savePic();
                break;
            case R.id.btn_shutdown:
                dialog.dismiss();
                this.finish();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case OPEN_ALBUM:
                    // An empty grantResults array throws here, and the empty catch below swallows
                    // it, so nothing is saved and no message is shown.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        savePic();
                    } else {
                        if (dialog != null) dialog.cancel();
                        // Keeps a single explanation alert on screen even if the user is denied
                        // more than once.
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_external_storage), "知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomSureDialog.getInstance().cancelAlertDialog();
                                }
                            }).show();
                        }

                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }

        } catch (Exception e) {
        }
    }

    private void savePic() {
        // Saves the page currently shown, indexing piclist directly.
        int position = pager.getCurrentItem();
        String imgurl = piclist[position];
        // Local branch: the file is copied synchronously and the dialog is dismissed here. In the
        // other branch the dialog is dismissed later by the handler.
        if (imgurl.contains(containString)) {
            File file = new File(piclist[position]);
            if (file.exists() && file.isFile()) {
                File saveDirPcff = new File(Global.SAVEPICTURE);
                if (!saveDirPcff.exists()) saveDirPcff.mkdirs();
                String pcffName = System.currentTimeMillis() + ".png";
                File saveFile = new File(saveDirPcff, pcffName);
                Utils.copyFile(saveFile, file);
                scanPhotos(saveFile.getAbsolutePath(), MsgPhotoActivity.this);
                CommonTools.showToast(MsgPhotoActivity.this, "保存成功");
            } else {
                CommonTools.showToast(MsgPhotoActivity.this, "保存失败");
            }
            dialog.dismiss();
        } else {
            if (hasKitkat()) {
                // The path is rewritten before loading, e.g. ".../psmg/x.jpg" becomes
                // ".../pimgs/x.jpg"; a path without "/psmg/" is used unchanged.
                LoadingImgUtil.getCacheImageBitmap(imgurl.replace("/psmg/", "/pimgs/"),
                        mHandler, null, new LoadingImgUtil.onLoadingImageListener() {
                            @Override
                            public void onLoadingComplete(Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingFailed() {
                                mHandler.sendEmptyMessage(2);
                            }
                        });
            } else {
                LoadingImgUtil.getCacheImage(imgurl.replace("/psmg/", "/pimgs/"), mHandler, new LoadingImgUtil.onLoadingImageListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed() {
                        mHandler.sendEmptyMessage(2);
                    }
                });
            }

        }

    }

    public static void scanPhotos(String file, Context context) {
        // Broadcasts a media-scanner request for the file so the gallery can list the saved image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(file));
        intent.setData(uri);
        context.sendBroadcast(intent);

    }


    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pic.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            SoftReference<PhotoView> photoViewSoftReference = new SoftReference<PhotoView>(photoView);
            photoViewSoftReference.get().setBackgroundColor(Color.BLACK);
            if (CommonTools.isEmpty(pic[position])) {
                photoViewSoftReference.get().setImageResource(R.mipmap.falseimg);
            } else {
                if (pic[position].contains(containString)) {
                    // Local cached files are decoded at a 360x600 target; remote images use
                    // 480x800 with a progress bar.
                    LoadingImgUtil.loadingLocalImage(pic[position], new ImageSize(360,600),photoViewSoftReference.get());
                } else {
                    LoadingImgUtil.displayImageWithImageSizeProgressBar(pic[position],
                            photoViewSoftReference.get(), new ImageSize(480, 800), null, false);
                }
            }
            container.addView(photoViewSoftReference.get(), ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            // Long press opens the save dialog, and returning true stops the tap handler below
            // from also firing for that gesture.
            photoViewSoftReference.get().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialog();
                    return true;
                }
            });
            photoViewSoftReference.get().setonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single tap closes the viewer.
                    finish();

                }
            });

            return photoViewSoftReference.get();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, which isViewFromObject compares
            // by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

    /**
     * 是否是4.4及以上版本
     */
    public static boolean hasKitkat() {
        // True from API level 19 upward; savePic uses it to choose between the two LoadingImgUtil
        // loading calls.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking, paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {

        try {
            pager = null;
            adapter = null;
            System.gc();
            // Clears the static URL so a stale value does not outlive the closed viewer.
            currentImageUrl = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
