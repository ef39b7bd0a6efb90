/*
 * Shows and edits the signed-in user's profile screen: name, phone, code, area, a generated QR
 * code and the avatar. Profile fields come from the "user" intent extra and from UserPreference;
 * only users whose type is 0 get the edit arrows, the name and area editors and a one-shot AMap
 * location lookup. That lookup runs on a pool thread after the province list is loaded, and its
 * callback sets the picker's starting indices and dismisses the loading dialog through mHandler.
 * Avatar changes come back through the "uploadDir" image list read in onResume, which
 * getImageToView uploads before it updates the server, local storage and other screens. Area
 * choices go from onOptionsSelect to updateAddress, which saves the new ids and on success swaps
 * the push tags built from the old and new ids.
 */
package com.daltaria.xiaoxin.myself.info;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.AreaPickerView;
import com.bigkoo.pickerview.model.City;
import com.bigkoo.pickerview.model.District;
import com.bigkoo.pickerview.model.Province;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.Md5;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PushTools;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.ImagePreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, area-picker listener and location listener, so the picker, the
 * AMap client and every clickable row call back into this instance.
 */
public class MyInformationActivity extends BaseActivity implements View.OnClickListener,
        AreaPickerView.OnOptionsSelectListener, AMapLocationListener {
    private View topbar;
    private RelativeLayout layout_name, layout_header, layout_QR, layout_password, layout_pay_password, layout_area;
    private RectImageView img_header;
    private TextView tv_name, tv_registnumber, tv_xxcode, tv_address;
    private ImageView img_QR;
    private ImageView img_next_name, img_next_area;
    /**
     * Requested edge length in pixels of the generated QR bitmap; createQRCodeBitmapWithPortrait
     * also uses it to centre the logo, so the two must agree.
     */
    private static final int QRCODE_SIZE = 300;
    /**
     * Edge length in pixels that initProtrait scales the asset logo to before it is drawn into the
     * QR centre.
     */
    private static final int PORTRAIT_SIZE = 55;
    private AreaPickerView pickerView;
    private Bitmap portrait;
    private Dialog dialog;
    /**
     * Absolute path of the file the camera app is asked to write to, set in pickPhotoFromCamera
     * just before the capture intent starts.
     */
    private String capturePath = null;
    /**
     * Target file of the crop intent, named from the current message time with a .png suffix.
     */
    private File mimgFile = null;
    private String servicePicturePath = null;
    private String name = "";
    /**
     * puuid, cuuid and quuid hold the province, city and district ids from the last valid picker
     * choice; updateAddress sends them and its success callback copies them into user.
     */
    private String puuid = "";
    private String cuuid = "";
    private String quuid = "";
    private User user;
    private String userId = "";
    private String userToken = "";
    private int count = 90;
    /**
     * Request code shared by the camera permission request and by the UpdateNameActivity launch,
     * so onActivityResult reads the new name under this code.
     */
    private final int OPEN_CAMERA = 20;
    private final int OPEN_ALBUM = 30;
    private final String mPageName = "MyInformationActivity";
    private String uploadPath = "";
    /**
     * Filled on a pool thread in onCreate; it stays empty for users whose type is not 0, and the
     * area picker is only reachable by type-0 users.
     */
    private List<Province> provinces = new ArrayList<>();
    /**
     * Starting wheel positions for the area picker, set by onLocationChanged; they only take
     * effect if set before the picker is first built, because showAreaSelectDialog builds it once.
     */
    private int defaultProIndex = 0, defaultCityIndex = 0, defaultDistIndex = 0;
    /**
     * Non-null only for type-0 users; onDestroy unregisters and destroys it and sets it to null so
     * the pool thread skips starting a location.
     */
    private AMapLocationClient mapLocationClient = null;

    /**
     * Sets up views and data, installs a handler whose message 0 closes the loading dialog, and
     * for type-0 users starts a single high-accuracy location request in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_information);
        findViewById();
        initView();
        // Created after initView, so nothing in initView may post to mHandler; message 0 is sent
        // by onLocationChanged to close the loading dialog.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null) {
                    switch (msg.what) {
                        case 0:
                            DialogManager.getInstance().cancelDialog();
                            break;
                    }
                }
            }
        };
        // The loading dialog opened here is closed only by onLocationChanged, which sends message
        // 0 for every callback, including one with no province.
        if (UserPreference.getInstance(this).getType() == 0) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            mapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
            mapLocationClient.setLocationListener(this);
            ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
                @Override
                public void run() {
                    // Loaded before the location starts so that onLocationChanged has a filled
                    // list to search when its callback arrives.
                    provinces = ProvinceManager.getInstance(getApplicationContext()).getProvinces();
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置返回地址信息
                    option.setNeedAddress(true);
                    //设置只定位一次
                    option.setOnceLocation(true);
                    // One-shot mode with the latest fix, so the listener is expected to fire once
                    // and then the client stops.
                    option.setOnceLocationLatest(true);
                    //给定位客户端对象设置定位参数
                    AMapLocationClient client = mapLocationClient;
                    if (client != null) {
                        client.setLocationOption(option);
                        client.startLocation();
                    }
                }
            });
        }
    }

    /**
     * Builds the top bar, whose back arrow goes through onBackPressed so the image lists are
     * cleared, then binds every row and routes their clicks to onClick.
     */
    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).setTitle("个人资料").build();
        layout_name = (RelativeLayout) findViewById(R.id.layout_name);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);
        layout_QR = (RelativeLayout) findViewById(R.id.layout_QR);
        img_header = (RectImageView) findViewById(R.id.img_header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_registnumber = (TextView) findViewById(R.id.tv_registnumber);
        tv_xxcode = (TextView) findViewById(R.id.tv_xxcode);
        img_QR = (ImageView) findViewById(R.id.img_QR);
        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        layout_pay_password = (RelativeLayout) findViewById(R.id.layout_pay_password);
        layout_area = (RelativeLayout) findViewById(R.id.layout_area);
        tv_address = (TextView) findViewById(R.id.tv_address);
        img_next_name = (ImageView) findViewById(R.id.img_next_name);
        img_next_area = (ImageView) findViewById(R.id.img_next_area);
        layout_name.setOnClickListener(this);
        layout_header.setOnClickListener(this);
        layout_QR.setOnClickListener(this);
        layout_password.setOnClickListener(this);
        layout_pay_password.setOnClickListener(this);
        layout_area.setOnClickListener(this);
        img_header.setOnClickListener(this);
    }

    /**
     * Reads the session uid and token that updateAddress sends, builds the QR image, loads the
     * avatar and fills the text rows from the "user" extra.
     */
    @Override
    protected void initView() {
        userId = UserPreference.getInstance(this).getUid();
        userToken = UserPreference.getInstance(this).getToken();
        // May return null if the asset cannot be opened; createQRCodeBitmapWithPortrait then
        // throws, and the catch below leaves img_QR without an image.
        portrait = initProtrait("icon.png"); // 加载二维码中间的图标
        // 类型为0的用户显示箭头，可以点击修改
        if (UserPreference.getInstance(this).getType() == 0) {
            img_next_area.setVisibility(View.VISIBLE);
            img_next_name.setVisibility(View.VISIBLE);
        }
        // Any exception or OutOfMemoryError while building the QR code is only printed, so the
        // rest of the screen still loads.
        try {
            Bitmap qr = createQRCodeBitmap();
            // Draws the logo into the same bitmap object, so qr already carries the logo when it
            // is set on img_QR.
            createQRCodeBitmapWithPortrait(qr, portrait);
            img_QR.setImageBitmap(qr); // display
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        LoadingImgUtil.loadimg(Global.baseURL + UserPreference.getInstance(this).getAvatar(), img_header, null, true);
        // The screen expects the launching intent to carry a User under "user"; without it the
        // next line throws and the activity fails to start.
        user = (User) getIntent().getSerializableExtra("user");
        tv_name.setText(user.fullName);
        tv_registnumber.setText(user.phoneNumber);
        tv_xxcode.setText(user.xxCode);
        // Shows the area as "province-city-district", e.g. "A-B-C"; onOptionsSelect builds name in
        // the same form.
        String personaddress = user.provinceName + "-"
                + user.cityName + "-"
                + user.districtName;

        tv_address.setText(personaddress);

    }

    private void showDialog() {
    }

    /**
     * Routes every row click; name and area edits are limited to type-0 users, and the QR,
     * password and pay-password screens use canOpen so a quick double tap opens only one screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_header: // 设置头像
                // The picker opens at once only when checkPermission returns false; otherwise the
                // answer arrives in onRequestPermissionsResult under OPEN_ALBUM, which opens the
                // picker if access is granted.
                if (!CommonTools.checkPermission(this, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_ALBUM)) {
                    pickPhotoFromAlbum();
                }
                break;
            // Tapping the avatar image itself opens a full-size viewer instead of the picker.
            case R.id.img_header:
                Intent intentuserimg = new Intent(this, ClazzPhotoActivity.class);
                Bundle bundleimage = new Bundle();
                bundleimage.putInt("default", 1);
                bundleimage.putInt("ID", 0);
                // Swaps the "/psmg/" path segment of the stored avatar for "/pimgs/" before
                // passing it to the viewer as "pics".
                bundleimage.putString("pics", UserPreference.getInstance(this).getAvatar().replace("/psmg/", "/pimgs/"));
                bundleimage.putBoolean("watch", false);
                intentuserimg.putExtras(bundleimage);
                startActivity(intentuserimg);
                break;
            case R.id.layout_name:
                if (UserPreference.getInstance(this).getType() == 0) {
                    Intent it = new Intent(this, UpdateNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    it.putExtras(bundle);
                    // Uses OPEN_CAMERA as the request code, so the new name returned by
                    // UpdateNameActivity is handled in that branch of onActivityResult.
                    startActivityForResult(it, OPEN_CAMERA);
                }
                break;
            case R.id.layout_QR: // 二维码
                // canOpen is cleared before the screen starts, so further taps do nothing until it
                // is set true again.
                if (canOpen) {
                    canOpen = false;
                    Intent intentQR = new Intent(this, MyQRActivity.class);
                    Bundle bundleQR = new Bundle();
                    bundleQR.putSerializable("user", user);
                    intentQR.putExtras(bundleQR);
                    startActivity(intentQR);
                }
                break;
            case R.id.layout_password: // 修改密码
                if (canOpen) {
                    canOpen = false;
                    Intent intent_password = new Intent(this, SetUpdatePasswordsActivity.class);
                    startActivity(intent_password);
                }
                break;
            case R.id.layout_pay_password:
                if (canOpen) {
                    canOpen = false;
                    Intent intent_pay_password = new Intent(this, SetUpdatePayPasswordsActivity.class);
                    startActivity(intent_pay_password);
                }
                break;
            case R.id.layout_area: // 修改地址
                if (UserPreference.getInstance(this).getType() == 0) {
                    showAreaSelectDialog();
                }
                break;
            case R.id.item_popupwindows_cancel:
                dialog.dismiss();
                break;
            case R.id.item_popupwindows_Photo:
                if (!CommonTools.checkPermission(this, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_ALBUM)) {
                    pickPhotoFromAlbum();
                }
                break;
            case R.id.item_popupwindows_camera:
                if (!CommonTools.checkPermission(this, null, new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA)) {
                    pickPhotoFromCamera();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 区域选择弹出
     */
    private void showAreaSelectDialog() {
        // Builds the picker once and reuses it; later changes to the default indices or to
        // provinces do not reach an existing picker.
        if (pickerView == null) {
            pickerView = new AreaPickerView.Builder(this, this)
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .setTitleText("")
                    .isContainerBgDark(false)
                    .setCancelColor(getResources().getColor(R.color.blue1))
                    .setSubmitColor(getResources().getColor(R.color.blue1))
                    .setSubmitText(getString(R.string.complete))
                    .setTitleBgColor(getResources().getColor(R.color.light_white9))
                    .setSelectOptions(defaultProIndex, defaultCityIndex, defaultDistIndex)
                    .build();
            // Hands over the list filled in onCreate; if the background load has not finished, the
            // picker gets the empty list it held at that moment.
            pickerView.setPicker(provinces);
        }
        pickerView.show();
    }

    /**
     * Shows a simple OK/Cancel dialog; only OK runs the given listener, and Cancel just closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Opens the single-photo picker in crop mode when external storage is mounted, otherwise shows
     * the insert-SD toast; the selection dialog is cancelled in both cases.
     */
    private void pickPhotoFromAlbum() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Clears the "drr" image list so earlier picks are not carried into this selection.
            ImagePreference.getInstance(getApplicationContext()).clearImagesList("drr");
            PhotoPicker.builder()
                    .setPhotoCount(1, getApplicationContext())
                    .setWhereFrom("singleChooseCrop")
                    .setShowCamera(true)
                    .setPreviewEnabled(true)
                    .start(MyInformationActivity.this);
        } else {
            CommonTools.showToast(getApplicationContext(), getString(R.string.insertSD));
        }
        // dialog is null-checked before cancel, so this method can be called without the popup
        // ever being shown.
        if (dialog != null)
            dialog.cancel();
    }


    /**
     * Continues the photo flows after the permission prompt; OPEN_CAMERA opens the camera,
     * OPEN_ALBUM the picker, and other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the prompt is cancelled, throws on index 0, and the
        // empty catch turns that into doing nothing.
        try {
            switch (requestCode) {
                case OPEN_CAMERA:

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickPhotoFromCamera();
                    } else {
                        if (dialog != null)
                            dialog.cancel();
                        CommonTools.showToast(this, getString(R.string.open_camera));
                    }
                    break;
                case OPEN_ALBUM:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickPhotoFromAlbum();
                    } else {
                        if (dialog != null)
                            dialog.cancel();
                        CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_external_storage), "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomSureDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks that a camera can be opened, then asks the system camera app to save a photo into
     * FileUtils.imgPath under a millisecond-timestamp name.
     */
    private void pickPhotoFromCamera() {

        // The camera is opened only as a probe and released at once, because the capture intent
        // needs the device free for the camera app.
        Camera c = getCameraInstance();
        if (c != null) {
            c.release();
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Intent getImageByCamera = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                File dir = new File(FileUtils.imgPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A name like 1700000000000.jpg comes from System.currentTimeMillis, so two
                // captures in the same millisecond would share one file.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));

                // Stored so the capture result can be found later; the intent itself returns no
                // path.
                capturePath = file.getAbsolutePath();

                getImageByCamera.putExtra(
                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // Request code 1 is not handled in onActivityResult here, so that method does
                // nothing with the capture result.
                startActivityForResult(getImageByCamera, 1);
            } else {
                CommonTools.showToast(getApplicationContext(), getString(R.string.insertSD));
            }

        } else {
            CommonTools.showToast(this, "亲，请检查摄像头是否存在或是否损坏");
        }

        if (dialog != null)
            dialog.cancel();
    }

    // 使用前先检测摄像头是否存在或是否损坏
    public static Camera getCameraInstance() {
        // Returns null instead of throwing when Camera.open fails, and Camera.open also returns
        // null on a device with no back-facing camera, so callers need only a null check.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Handles only the OPEN_CAMERA code, used for the name editor; a non-null data is expected to
     * carry "username", which is saved to preferences, shown and copied into user so later area
     * updates send the new fullName.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_CAMERA:
                if (data != null) {
                    String usersname = data.getExtras().getString("username");
                    UserPreference.getInstance(this).storeUserName(usersname);
                    tv_name.setText(usersname);
                    user.fullName = usersname;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 截取
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 640 by 640, written to a
        // new file instead of returned as data, and started with request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // 无人脸识别
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        File dir = new File(FileUtils.imgPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named from getMsgCurrentTime with spaces trimmed off the ends and given a
        // .png suffix, while outputFormat below asks for JPEG.
        mimgFile = new File(dir, CommonTools.getMsgCurrentTime().trim() + ".png");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mimgFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }

    /**
     * Uploads the first path of the picked-image list as the new avatar, then on success updates
     * the view, the stored avatar, the local user record and the server, and tells other screens.
     */
    private void getImageToView(ArrayList<String> uploadDir) {
        // Stops when the first path is non-empty but names a directory or a file that does not
        // exist; for example a deleted temp file leaves the screen unchanged with no dialog shown.
        if (uploadDir != null && !uploadDir.isEmpty() && !CommonTools.isEmpty(uploadDir.get(0)) && (new File(uploadDir.get(0)).isDirectory() || !(new File(uploadDir.get(0)).exists()))) {
            return;
        }

        DialogManager.getInstance().createLoadingDialog(MyInformationActivity.this, "正在上传头像").show();

        // Uses uid and token for the upload headers, while updateHeadPath reads the same values
        // fresh from UserPreference.
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Uid", uid);
        header.put("AccessToken", token);

        NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, uploadDir.get(0), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String sucess) {
                DialogManager.getInstance().cancelDialog();
                // The "uploadDir" list is cleared on success and on error, so the next onResume
                // does not upload the same image again.
                ImagePreference.getInstance(getApplicationContext()).clearImagesList("uploadDir");
                CommonTools.showToast(getApplicationContext(), "上传成功");
                // The server path parsed from the response is used three ways: shown with
                // Global.baseURL in front, stored as the avatar, and saved in the local user
                // record.
                servicePicturePath = JsonUtil.getFileUrl1(sucess);
                LoadingImgUtil.loadimg(Global.baseURL + servicePicturePath, img_header, null, true);

                UserPreference.getInstance(getApplicationContext()).storeAvatar(servicePicturePath);
                UserInfoManager.getInstance(getApplicationContext()).updateUserHeadImg(user.userId, user.userId, servicePicturePath);
                // Sends the new path to the users API; it runs only after servicePicturePath is
                // set above, because it reads that field.
                updateHeadPath();
                // 头像刷新
                Intent intent = new Intent("com.csbjstx.service.updateheader");
                intent.putExtra("headerurl", servicePicturePath);
                sendBroadcast(intent);
                //移除图片
                File file = new File(uploadDir.get(0));
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ImagePreference.getInstance(getApplicationContext()).clearImagesList("uploadDir");
                CommonTools.outputError(ex);
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(getApplicationContext(), "上传失败");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends servicePicturePath as userImageUrl to the user's API record and only shows a toast for
     * the result; with no network it does nothing.
     */
    public void updateHeadPath() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                final String url = Global.UrlApi + "api/v2/users/" + user.userId;
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("userImageUrl", servicePicturePath);


                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", UserPreference.getInstance(this).getUid());
                header.put("AccessToken", UserPreference.getInstance(this).getToken());

                // Sends the JSON body with mode 0 to api/v2/users/<userId>, the same endpoint and
                // mode that updateAddress uses.
                NetConnectTools.getInstance().requestData(
                        url,
                        header,
                        jsonobj.toString(),
                        0,
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String sucess) {
                                try {
                                    CommonTools.showToast(MyInformationActivity.this, R.string.updateheadsuccess);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.showToast(MyInformationActivity.this, R.string.updateheadfail);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the analytics page and session started in onResume, so the two calls must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    // 重写onResume方法
    @Override
    protected void onResume() {
        // Besides the analytics start, collects the image the picker left in the "uploadDir" list
        // and uploads it; returning from the picker is what triggers the upload.
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        ArrayList<String> uploadDir = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");

        // Relies on getImagesList returning a list, not null, since size is read directly.
        if (uploadDir.size() != 0) {
            uploadPath = uploadDir.get(0);
            getImageToView(uploadDir);
        }
    }

    /**
     * 用字符串生成二维码
     *
     * @return Bitmap
     */
    private Bitmap createQRCodeBitmap() {
        // Encodes the stored phone number with a fixed suffix into a QR matrix and paints it black
        // on white into an ARGB_8888 bitmap, or returns null when encoding fails or memory runs
        // out.
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();// 参数
        // Level H error correction lets the code still scan with the logo covering its centre.
        qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 设置二维码容错性
        qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");// 字符编码
        String phone = UserPreference.getInstance(this).getPhoneNo();
        String content = phone + "123456789123456789";
        // 生成二维码矩阵信息
        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(content,
                    BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, qrParam);
            int width = matrix.getWidth(); // 矩阵宽度
            int height = matrix.getHeight(); // 矩阵高度

            // Pixels are stored row by row, so cell (x, y) goes to index y * width + x; with width
            // 300, cell (5, 2) lands at 605.
            int[] pixels = new int[width * height]; // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            for (int y = 0; y < height; y++) { // 从行开始迭代矩阵
                for (int x = 0; x < width; x++) { // 迭代列
                    if (matrix.get(x, y)) { // 如果有黑块点，记录信息
                        // Opaque black for a set cell, opaque white otherwise, so the code has no
                        // transparent areas.
                        pixels[y * width + x] = 0xff000000; // 记录黑块信息
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        // Reached only after a caught failure; the caller then throws on the null bitmap and its
        // catch handles that.
        return null;
    }

    /**
     * 在QR码中间绘制头像
     *
     * @param qrCodeMat QR码的Bitmap，大小为 QRCODE_SIZE * QRCODE_SIZE
     * @param overlay   头像的Bitmap
     */
    private void createQRCodeBitmapWithPortrait(Bitmap qrCodeMat,
                                                Bitmap overlay) {
        // Draws the logo straight into the given QR bitmap, which therefore must be mutable; the
        // bitmap from createQRCodeBitmap is.
        Bitmap bitmap = qrCodeMat;
        int portrait_W = overlay.getWidth();
        int portrait_H = overlay.getHeight();
        // Centres with QRCODE_SIZE rather than the bitmap's own size; for a 55 by 55 logo, left =
        // (300 - 55) / 2 = 122 by integer division, and right = 177.
        int left = (QRCODE_SIZE - portrait_W) / 2;
        int top = (QRCODE_SIZE - portrait_H) / 2;
        int right = left + portrait_W;
        int bottom = top + portrait_H;
        Rect rect1 = new Rect(left, top, right, bottom);
        Canvas canvas = new Canvas(bitmap);
        Rect rect2 = new Rect(0, 0, portrait_W, portrait_H);
        // The source rect is the whole logo and the target rect has the same size, so the logo is
        // copied unscaled into the centre.
        canvas.drawBitmap(overlay, rect2, rect1, null);
    }

    /**
     * 初始化QR码中间的 图片 LOGO. 文件路径在assets文件夹下
     *
     * @return Bitmap
     */
    private Bitmap initProtrait(String filename) {
        // Decodes the named asset and scales it to PORTRAIT_SIZE on each side, returning null when
        // the asset cannot be opened.
        try {
            Bitmap portraitOrigin = BitmapFactory.decodeStream(getAssets().open(
                    filename));
            Matrix mMatrix = new Matrix();
            float width = portraitOrigin.getWidth();
            float height = portraitOrigin.getHeight();
            // Scales each axis on its own, so a 110 by 220 image gets factors 0.5 and 0.25 and
            // becomes roughly 55 by 55, changing its proportions.
            mMatrix.setScale(PORTRAIT_SIZE / width, PORTRAIT_SIZE / height);
            return Bitmap.createBitmap(portraitOrigin, 0, 0,
                    (int) width, (int) height, mMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 选择地区回调
     *
     * @param options1
     * @param options2
     * @param options3
     * @param v
     */
    @Override
    public void onOptionsSelect(int options1, int options2, int options3, View v) {
        // The checks run in order, so each list is indexed only after the earlier index is known
        // valid; with an empty provinces list every choice is rejected.
        if (options1 > -1 && options1 < provinces.size() && options2 > -1 && options2 < provinces.get(options1).city.size() && options3 > -1 && options3 < provinces.get(options1).city.get(options2).area.size()) {
            Province province = provinces.get(options1);
            City city = provinces.get(options1).city.get(options2);
            District district = provinces.get(options1).city.get(options2).area.get(options3);
            name = province.getName() + "-" + city.getName() + "-" + district.getName();
            puuid = province.getId();
            cuuid = city.getId();
            quuid = district.getId();
            updateAddress();
        } else
            CommonTools.showToast(this, "当前选择有误，请重新选择");
    }

    /**
     * 更新用户地址（个人资料处使用)
     */
    private void updateAddress() {
        // Saves the chosen area to the user's API record together with the current fullName; on
        // success updates the view and user, swaps the push tags and stores the area locally, and
        // without network shows a toast instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String url = Global.UrlApi + "api/v2/users/" + user.userId;
            JSONObject obj = new JSONObject();
            try {
                obj.put("provinceId", puuid);
                obj.put("cityId", cuuid);
                obj.put("districtId", quuid);
                // fullName goes out with the area fields, so a name changed earlier on this screen
                // is sent as well.
                obj.put("fullName", user.fullName);

                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", userId);
                header.put("AccessToken", userToken);

                NetConnectTools.getInstance().requestData(
                        url,
                        header,
                        obj.toString(),
                        0,
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String sucess) {
                                try {
                                    CommonTools.showToast(MyInformationActivity.this, R.string.updatesucess);
                                    tv_address.setText(name);
                                    user.provinceId = puuid;
                                    user.cityId = cuuid;
                                    user.districtId = quuid;

                                    // Splits name back into its three parts; s[0], s[1] and s[2]
                                    // are the names stored locally with the matching ids.
                                    String s[] = name.split("-");
                                    UserInfoManager userInfoManager = UserInfoManager.getInstance(MyInformationActivity.this);
                                    // Reads the stored record before updateUserAddress below
                                    // overwrites it, so its ids are still the old area and can
                                    // build the tags to remove.
                                    User myself = userInfoManager.getSingleUser(uid, uid, "1");
                                    Set<String> deleteTags = new HashSet<>();
                                    // Each tag is the MD5 of an id plus a level suffix, _P_1 for
                                    // province, _C_1 for city and _A_1 for district; deleting then
                                    // adding moves push targeting from the old area to the new
                                    // one.
                                    deleteTags.add(Md5.MD5(myself.provinceId) + "_P_1");
                                    deleteTags.add(Md5.MD5(myself.cityId) + "_C_1");
                                    deleteTags.add(Md5.MD5(myself.districtId) + "_A_1");

                                    Set<String> addTags = new HashSet<>();
                                    addTags.add(Md5.MD5(user.provinceId) + "_P_1");
                                    addTags.add(Md5.MD5(user.cityId) + "_C_1");
                                    addTags.add(Md5.MD5(user.districtId) + "_A_1");
                                    PushTools pushTools = PushTools.getInstance(getApplicationContext());
                                    pushTools.deleteThenAddTags(deleteTags, addTags);
                                    // Any exception in this success path is only printed, so the
                                    // toast and text shown before it remain even if the tag or
                                    // local update fails.
                                    userInfoManager.updateUserAddress(user.userId, s[0], puuid, s[1], cuuid, s[2], quuid, "1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.showToast(MyInformationActivity.this, R.string.updatefail);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, getString(R.string.useless_network));
        }
    }

    /**
     * Clears every picker image list before leaving, so a pending avatar selection is not carried
     * to the next time this screen opens.
     */
    @Override
    public void onBackPressed() {
        ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
        super.onBackPressed();
    }


    /**
     * 高德地图回调
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Finds the reported province, then that province's city, then the district by exact name
        // and stores their positions as picker defaults; each loop stops at the first match, and a
        // missing city or district leaves that index unchanged.
        if (aMapLocation != null && !TextUtils.isEmpty(aMapLocation.getProvince())) {
            String province = aMapLocation.getProvince();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            showLog("Province = " + province + "\tCity = " + city + "\tDistrict = " + district);
            // Runs only if provinces was filled first, which onCreate ensures by loading the list
            // before starting the location in the same runnable.
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getName().equals(province)) {
                    defaultProIndex = i;
                    List<City> citys = provinces.get(i).city;
                    for (int j = 0; j < citys.size(); j++) {
                        if (citys.get(j).getName().equals(city)) {
                            defaultCityIndex = j;
                            List<District> areas = citys.get(j).area;
                            for (int k = 0; k < areas.size(); k++) {
                                if (areas.get(k).getName().equals(district)) {
                                    defaultDistIndex = k;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Sent for every callback, including null or province-less fixes, so the loading dialog
        // from onCreate always closes once the location answers.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destroying stops callbacks into a finished activity; setting the
        // field to null also makes the pool thread in onCreate skip starting the client.
        if (mapLocationClient != null) {
            mapLocationClient.unRegisterLocationListener(this);
            mapLocationClient.onDestroy();
            mapLocationClient = null;
        }
        super.onDestroy();
    }

}
