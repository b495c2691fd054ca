/*
 * Lets the user replace their profile picture, starting from the current one loaded from the
 * stored "pic" name. A new picture comes from the camera, whose photo is then sent to a crop
 * screen, or from a picker that crops by itself. Both crops return to onActivityResult under
 * REQUEST_CODE_TAKE_PHOTO_Album, where the bitmap is written to albumFile and previewed. Pressing
 * OK uploads albumFile on a worker thread; on a "0" return code the handler stores the new file
 * name under "pic" and leaves. albumFile and cameraUri carry state from the click handlers to the
 * result callbacks.
 */
package com.mitatro.soudian;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitatro.soudian.ui.CircleImageView;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;
import com.mitatro.soudian.util.FileUtil;
import com.mitatro.soudian.util.NetUtil;
import com.mitatro.soudian.util.StaticClass;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改用户头像
 */
public class ChangeUserPhotoActivity extends BaseFragmentActivity implements HeadView.OnHeadViewClickListener,View.OnClickListener{
	
	private Context context;
	private HeadView headView;
	
	private Button btnOK;
	private TextView txtTakingPic,txtAbulm;
	private CircleImageView imgChangePhoto;
	private String url = "";
	private File albumFile;
	private Uri cameraUri;
	/**
	 * Request code for the camera; its result starts the crop step.
	 */
	private static int REQUEST_CODE_TAKE_PHOTO = 100;
	/**
	 * Request code shared by the album picker and by the crop launched after the camera, so a
	 * single branch of onActivityResult handles both.
	 */
	private static int REQUEST_CODE_TAKE_PHOTO_Album = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeuserphoto);
		context = this;
		// Upload endpoint, read once here and passed to a new UploadHeadRunnable on each OK press.
		url = NetUtil.getUrl(context, R.string.updateUserImg);
		
		findViews();
		setLocalData();
	}
	
	private void setLocalData(){
		
		// The "pic" entry holds the server-side file name, which the upload handler replaces on
		// success; the + "" turns a missing entry into the text "null" instead of null.
		String imageurl = NetUtil.getImageUrl(context,StaticClass.hashMapUserInfo.get("pic")+"");
		Log.d("DYL",imageurl);
		
		setNetImage(imageurl,imgChangePhoto);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	public void findViews(){
		headView = (HeadView) findViewById(R.id.headView);
		headView.setLeftImg(CommonUtil.getBitmapFromRes(context, R.drawable.menu_back));
		headView.setTitleTxt("修改头像");
		headView.setRightImg(null);
		headView.setOnHeadViewClickListener(this);
		
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		txtTakingPic = (TextView) findViewById(R.id.txtTakingPic);
		txtTakingPic.setOnClickListener(this);
		txtAbulm = (TextView) findViewById(R.id.txtAbulm);
		txtAbulm.setOnClickListener(this);
		imgChangePhoto = (CircleImageView) findViewById(R.id.imgChangePhoto);
	}
	
  	@Override
  	public void onClick(View v) {
  		int clickId = v.getId();
  		if(clickId == R.id.txtTakingPic){
  			takePhoto();
  		}else if(clickId == R.id.txtAbulm){
  			takeAlbum();
  		}else if(clickId == R.id.btnOK){
  			// On the album path the file is only created when the cropped bitmap is written, so OK
  			// stays blocked until a crop returns data. On the camera path the camera writes the
  			// file itself through EXTRA_OUTPUT.
  			if(albumFile!=null&&albumFile.exists()){
  				new Thread(new UploadHeadRunnable(url)).start();
  			}else{
  				CommonUtil.UToastShort(context, "请先选择图片");
  			}
  		}else if(clickId == R.id.imgMenuLeft){
  			callSystemBack();
  		}
  	}
  	
  	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		FileOutputStream fos = null;
  		// Camera step: the photo already sits at cameraUri, the same path as albumFile. The crop
  		// is fed that URI with a 1:1 ratio, a 350×350 output and the bitmap returned in the
  		// result's "data" extra.
  		if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == RESULT_OK) {
  			Intent intent = new Intent("com.android.camera.action.CROP"); 
  			intent.setDataAndType(cameraUri, "image/*");
  			intent.putExtra("outputX", 350);
  			intent.putExtra("outputY", 350);
  			intent.putExtra("aspectX", 1);
  			intent.putExtra("aspectY", 1);
  			intent.putExtra("scale", true);
  			intent.putExtra("return-data", true);
  			try {
  				startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_Album);
  			} catch (ActivityNotFoundException e) {
  				// No crop screen on this device: the photo is kept uncropped.
  				imgChangePhoto.setImageURI(cameraUri);
  			}
  		}else if(requestCode == REQUEST_CODE_TAKE_PHOTO_Album && resultCode == RESULT_OK){
  			// When no intent comes back, the preview and the file are left untouched.
  			if(data !=null){
  				try {
  					//获取截图后的图片
  					Bitmap myBitmap = (Bitmap) data.getExtras().get("data");
  					// The cropped bitmap overwrites albumFile as a JPEG at quality 50. On the
  					// camera path this replaces the full photo at the same path. Without a bitmap the
  					// file is left as it was.
  					if(myBitmap !=null){
  						fos = new FileOutputStream(albumFile);
  						myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);//压缩
  						fos.flush(); 
  					}
  					imgChangePhoto.setImageDrawable(new BitmapDrawable(myBitmap));
  				} catch (final Exception e) {
  					e.printStackTrace();
  					CommonUtil.UToastShort(context, "请检查存储卡异常");
  				}finally{
  					// Closed in finally so the stream is released even when compress or flush
  					// throws.
  					try {
  						if(fos!=null){
  							fos.close();
  						}
  					} catch (Exception e2) {
  						e2.printStackTrace();
  					}
  				}
  			}	
  		}
  		// Passed on for every request code, including ones this class does not handle.
  		super.onActivityResult(requestCode, resultCode, data);
  	}
  	
  	private void takeAlbum(){
  		if(!FileUtil.isExitsSdcard()){
  			CommonUtil.UToastShort(context, "SD卡不存在，不能拍照");
  			return;
  		}
  		ensureFileExist();
  		// A millisecond-timestamp name gives each pick its own file, so earlier picks are not
  		// overwritten. The file itself is only created once the crop result is saved.
  		albumFile = new File(CommonUtil.FILE_PATH_TakingPhoto+System.currentTimeMillis()+".jpg");
  		Log.d("DYL", albumFile.getAbsolutePath());
  		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
  		// 调用手机系统自带的裁剪功能
  		// 设置允许裁剪
  		intent.setType("image/*");
  		// These extras ask the picker to crop to a 350×350 square and return the bitmap directly,
  		// which is why its result is handled by the crop branch.
  		intent.putExtra("crop", "true");
  		intent.putExtra("aspectX", 1);
  		intent.putExtra("aspectY", 1);
  		intent.putExtra("outputX", 350);
  		intent.putExtra("outputY", 350);
  		intent.putExtra("return-data", true);
  		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_Album);
  	}
  	
  	private void takePhoto(){
  		if(!FileUtil.isExitsSdcard()){
  			CommonUtil.UToastShort(context, "SD卡不存在，不能拍照");
  			return;
  		}
  		
  		ensureFileExist();
  		
  		// As in takeAlbum, a new timestamped file; cameraUri keeps the same path for the crop step
  		// that follows.
  		albumFile = new File(CommonUtil.FILE_PATH_TakingPhoto+System.currentTimeMillis()+".jpg");
  		Log.d("DYL", albumFile.getAbsolutePath());
  		cameraUri = Uri.fromFile(albumFile);
  		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(albumFile));//指定调用相机拍照后照片存储路径
  		intent.putExtra("return-data", true);//要求返回图片数据
  		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
  	}
  	
  	/**
  	 * Creates the photo directory if needed. A failed mkdirs is only reported, so a later write
  	 * into the directory fails inside the catch in onActivityResult.
  	 */
  	private void ensureFileExist() {
  		String rootPath = CommonUtil.FILE_PATH_TakingPhoto;
  		File rootFilePath=new File(rootPath);
  		if(!rootFilePath.exists()){
  			boolean isMkdirs = rootFilePath.mkdirs();
  			if(!isMkdirs){
  				CommonUtil.UToastShort(context, "存储目录创建失败，可能影响后续功能");
  			}
  		}
  	}
  	
  	/**
  	 * Message 3 shows the wait dialog. Message 2 carries the raw server reply from either
  	 * runnable; it is checked first for empty text, then for return code "0".
  	 */
  	Handler handler = new Handler(){
  		@Override
  		public void handleMessage(Message msg) {
  			if(msg.what == 1){
  				CommonUtil.UToastShort(context, msg.obj+"");
  			}else if(msg.what == 2){
  				setWaitDialogVisibility(false);
  				String str_Result = msg.obj + "";
  				if(CommonUtil.isEmpty(str_Result)){
  					CommonUtil.UToastShort(context, "网络请求失败");
  				}else{
  					String returnCode = CommonUtil.getReturnCode(str_Result);
  					if(!returnCode.equals("0")){
  						String errMsg = CommonUtil.getReturnMsg(str_Result);
  						CommonUtil.UToastShort(context, errMsg);
  					}else{
  						
  						String fileName = CommonUtil.getReturnKeyValue(str_Result, "filename");
  						// Updating the shared user map lets other screens read the new picture
  						// name after this one closes.
  						StaticClass.hashMapUserInfo.put("pic", fileName);
  						CommonUtil.UToastShort(context, "头像上传成功");
  						callSystemBack();
  					}
  				}
  			}else if(msg.what == 3){
  				setWaitDialogVisibility(true); 
  			}
  		}	
  	};
  	
  	/**
  	 * Sends a GET to its URL and reports back through the same messages, 3 and 2, as the upload.
  	 */
  	class LoginRunnable implements Runnable {
		String url;
		public LoginRunnable(String url){
			this.url = url;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(3); 
			String result = NetUtil.getWebPageTxt(url);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	};
	
  	class UploadHeadRunnable implements Runnable {
		String url;
		public UploadHeadRunnable(String url){
			this.url = url;
		}

		@Override
		public void run() {
			// Runs off the main thread; the blocking multipart post sends the phone number, the
			// type "head" and albumFile as its only file.
			handler.sendEmptyMessage(3); 
			HashMap<String, String> mapTxt = new HashMap<String,String>();
			mapTxt.put("telnumber", StaticClass.hashMapUserInfo.get("telnumber"));
			mapTxt.put("type", "head");
			List<File> files = new ArrayList<File>();
			files.add(albumFile);
			String result = NetUtil.postFileAndTxt(url, mapTxt, files);
			Log.d("DYL", url+"+++"+result);
			Message mess = new Message();
			mess.what = 2;
			mess.obj = result;
			handler.sendMessage(mess);
		}
	};
}
