/*
 * A form widget that shows picked files as a grid of thumbnails, four to a row, each with a remove
 * button, followed by an add tile. Tapping the add tile opens a system picker through the hosting
 * Activity, and the chosen path has to come back through addPath. addPath checks the file and
 * uploads it, and the path is kept and drawn only after the upload succeeds. Every change to the
 * path list rebuilds the whole grid through fillView, and getUploadResult turns the stored server
 * responses into JSON.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.ViewPicActivity;
import com.lornedor.erp.utils.UploadManager;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.image.TalvanixImageLoader;
import com.talvanix.core.utils.AppUtils;
import com.talvanix.core.utils.DensityUtil;
import com.talvanix.core.utils.FileUtils;
import com.talvanix.core.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadView extends LinearLayout{
	public static final int TYPE_IMG=0;
	public static final int TYPE_VIDEO=1;
	/**
	 * Request codes for startActivityForResult; the host Activity receives them in its result
	 * callback and should pass the chosen path to addPath.
	 */
	public static final int RESULT_UPLOAD_IMG=88;
	public static final int RESULT_UPLOAD_VIDEO=89;
	/**
	 * Tiles per row, used both to count rows in fillView and to split the screen width in init.
	 */
	private final int COLUMN=4;
	private LayoutInflater inflater;
	private TextView titleView;
	private LinearLayout container;
	private int itemWidth;
	private int uploadType;
	private LoadingDialog loadingDialog;
	private ArrayList<String> pathList=new ArrayList<String>();//存放文件本地路径
	/**
	 * Keyed by local path, so each entry lines up with an entry in pathList; removePath drops both
	 * together.
	 */
	private Map<String,Map> resultMap=new HashMap<String,Map>();//存放上传后返回的数据
	
	public UploadView(Context context) {
		super(context);
		init(context);
	}
	
	public UploadView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	/**
	 * Selects the picker MIME type, the file checks, the preview target and the video overlay;
	 * before this is called the field is 0, i.e. TYPE_IMG, and the title is left unchanged. The
	 * grid is not rebuilt here, so the mode affects tiles created afterwards.
	 */
	public void setUploadType(int uploadType) {
		this.uploadType=uploadType;
		if(uploadType==TYPE_IMG){
			titleView.setText("上传图片：");
		}else if(uploadType==TYPE_VIDEO){
			titleView.setText("上传视频：");
		}
	}
	
	private void init(Context context) {
		inflater=LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_upload_view, this);
		titleView=(TextView) findViewById(R.id.upload_text);
		container=(LinearLayout) findViewById(R.id.container);
		// Screen width split into four columns minus 15dp; e.g. 1080px at density 3 gives 1080/4 -
		// 45 = 225px per tile.
		itemWidth=context.getResources().getDisplayMetrics().widthPixels/COLUMN-DensityUtil.dip2px(context, 15);
		loadingDialog=new LoadingDialog(context);
		loadingDialog.setLoadingText("正在上传...");
		// Cancelling the dialog aborts the upload, so neither callback's list update happens.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				UploadManager.getInstance().cancel();
				getActivity().showToast("已取消上传");
			}
		});
		// With an empty list this draws only the add tile.
		fillView();
	}
	
	private void fillView() {
		container.removeAllViews();
		int line=0;//共用几排来显示
		// Ceiling division: 5 paths give 2 rows, 4 give 1, 0 give 0.
		if ((pathList.size() % COLUMN) == 0) {
			line = pathList.size() / COLUMN;
		}else{
			line = pathList.size() / COLUMN + 1;
		}
		if(line==0){
			setAddButton(null);
		}else{
			for (int i = 0; i < line; i++) {
				LinearLayout layout=new LinearLayout(getContext());
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setOrientation(HORIZONTAL);
				fillLineView(layout, i,line);
			}	
		}
	}
	
	/**
	 * Fills row line with up to four tiles starting at index line*4, then places the add tile. If
	 * the row has space it goes into this row (5 paths: row 1 holds one tile plus add). If the
	 * last row is full (4 paths) it goes into a new row.
	 */
	private void fillLineView(LinearLayout layout,int line,int totalLine) {
		int emptyCount=COLUMN;
		for(int i=line*COLUMN;i<pathList.size()&&emptyCount!=0;i++){
			emptyCount--;
			final String path=pathList.get(i);
			// Captured so the tap opens the preview at this tile's position in pathList.
			final int index=i;
			View view=inflater.inflate(R.layout.item_upload_img_video, null);
			RoundImageView imgView=(RoundImageView) view.findViewById(R.id.img);
			View removeBtn=view.findViewById(R.id.remove);
			imgView.setLayoutParams(getImgParams());
			removeBtn.setLayoutParams(getRemoveParams());
			if(uploadType==TYPE_VIDEO){
				View videoIcon=view.findViewById(R.id.video);
				videoIcon.setVisibility(View.VISIBLE);
				videoIcon.setLayoutParams(getVideoParams());
			}
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TalvanixImageLoader.getInstance().displayImage(path, imgView);
			removeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by value; pathList never holds the same path twice because addPath
					// rejects repeats.
					removePath(path);
				}
			});
			
			imgView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					preview(index);
				}
			});
			layout.addView(view);
		}
		container.addView(layout);
		if(emptyCount!=0){
			setAddButton(layout);
		}else{
			if(line==totalLine-1){
				setAddButton(null);
			}
		}
	}
	
	/**
	 * A null argument creates and attaches a fresh row. Otherwise the tile is appended to a row
	 * already added to container.
	 */
	private void setAddButton(LinearLayout newlayout) {
		if(newlayout==null){
			newlayout=new LinearLayout(getContext());
			newlayout.setGravity(Gravity.CENTER_VERTICAL);
			newlayout.setOrientation(HORIZONTAL);
			container.addView(newlayout);
		}
		View view=inflater.inflate(R.layout.item_upload_img_video, null);
		view.findViewById(R.id.remove).setVisibility(View.GONE);
		RoundImageView imgView=(RoundImageView) view.findViewById(R.id.img);
		imgView.setImageResource(R.drawable.ico_add_item);
		imgView.setRectRadius(0);
		imgView.setLayoutParams(getImgParams());
		newlayout.addView(view);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(uploadType==TYPE_IMG){
					takeImage();
				}else if(uploadType==TYPE_VIDEO){
					takeVideo();
				}
			}
		});
	}
	
	private FrameLayout.LayoutParams getImgParams(){
		// For itemWidth 225 the padding is 18, giving a 207px square with 18px top and right
		// margins that leave room for the remove button.
		int padding=itemWidth/12;
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(itemWidth-padding,itemWidth-padding);
		lp.topMargin=padding;
		lp.rightMargin=padding;
		return lp;
	}
	
	private FrameLayout.LayoutParams getRemoveParams(){
		// A quarter of the tile width, e.g. 56px for 225, pinned to the top-right corner.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(itemWidth/4, itemWidth/4);
		lp.gravity=Gravity.TOP|Gravity.RIGHT;
		return lp;
	}
	
	private FrameLayout.LayoutParams getVideoParams(){
		// Centred play overlay half the tile size; the 1/24 margins offset it to match the image's
		// top and right margins.
		int size=itemWidth/2;
		int padding=itemWidth/24;
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(size, size);
		lp.gravity=Gravity.CENTER;
		lp.topMargin=padding;
		lp.rightMargin=padding;
		return lp;
	}
	
	private void takeImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) getContext()).startActivityForResult(intent, RESULT_UPLOAD_IMG);
	}
	
	private void takeVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) getContext()).startActivityForResult(intent, RESULT_UPLOAD_VIDEO);
	}
	
	private void preview(int index) {
		if (uploadType==TYPE_IMG) {
			Intent intent = new Intent(getContext(), ViewPicActivity.class);
			// Images pass the whole list and the tapped index so the viewer can page between them.
			// Videos open only the tapped file through an app chooser.
			intent.putStringArrayListExtra("path", pathList);
			intent.putExtra("index", index);
			getContext().startActivity(intent);
		}else{
			String path=pathList.get(index);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
			getContext().startActivity(Intent.createChooser(intent, "请选择"));
		}
	}
	
	private void removePath(String path) {
		pathList.remove(path);
		if(resultMap.containsKey(path)){
			resultMap.remove(path);
		}
		fillView();
	}
	
	public void addPath(String path) {
		// Duplicate check happens before validation, so a repeated path is rejected without any
		// upload.
		if(pathList.contains(path)){
			getActivity().showToast( "已选择过了");
			return;
		}
		String type;
		if (uploadType == TYPE_IMG) {
			type = "image";
			if(!checkImgFile(path)){
				return;
			}
		} else {
			type = "video";
			if(!checkVideoFile(path)){
				return;
			}
		}
		uploadFile(path,type);
	}
	
	private void uploadFile(final String path,String type){
		// The dialog is shown before the request starts and hidden only in the callbacks or by
		// cancel.
		showLoading();
		UploadManager.getInstance().uploadFile(type, path, new UploadManager.UploadCallback() {
			
			@Override
			public void onSuccess(Map result) {
				// If the host is closing, the result is dropped and the dialog is left as is.
				if (getActivity().isFinishing()) {
					return;
				}
				hideLoading();
				// The path is added only here, so pathList holds only successfully uploaded files.
				pathList.add(path);
				resultMap.put(path, result);
				fillView();
			}
			
			@Override
			public void onFailed() {
				if (getActivity().isFinishing()) {
					return;
				}
				hideLoading();
				getActivity().showToast("上传失败了");
			}
		});
	}
	
	private void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	private void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	private BaseActivity getActivity(){
		// Requires the view's context to be a BaseActivity, since toasts and the finishing checks
		// go through it.
		return (BaseActivity) getContext();
	}
	
	/**
	 * Accepts only files of image type that exist, are non-empty and are at most 5 MiB (5,242,880
	 * bytes). Each rejection shows its own toast and returns false.
	 */
	private boolean checkImgFile(String path){
		if(!FileUtils.isImageFileType(path)){
			getActivity().showToast("请选择图片");
		}else{
			File file=new File(path);
			if(file.exists()&&file.length()>0){
				long size=1024L*1024*5;
				if(file.length()>size){
					getActivity().showToast("图片太大啦");
				}else{
					return true;
				}
			}else{
				getActivity().showToast("图片不可用");
			}
		}
		return false;
	}
	
	/**
	 * Same checks as for images, but with a limit of 1 GiB (1,073,741,824 bytes).
	 */
	private boolean checkVideoFile(String path){
		if(!FileUtils.isVideoFileType(path)){
			getActivity().showToast("请选择视频");
		}else{
			File videoFile=new File(path);
			if(videoFile.exists()&&videoFile.length()>0){
				long size=1024L*1024*1024;
				if(videoFile.length()>size){
					getActivity().showToast("视频太大啦");
				}else{
					return true;
				}
			}else{
				getActivity().showToast("视频不可用");
			}
		}
		return false;
	}
	
	/**
	 * Returns a JSON array of the server responses in HashMap iteration order, not in the order
	 * they were added. Returns an empty string when nothing has been uploaded.
	 */
	public String getUploadResult(){
		List<Map> list=new ArrayList<Map>();
		if(!resultMap.isEmpty()){
			Iterator<String> keys=resultMap.keySet().iterator();
			while(keys.hasNext()){
				String key=keys.next();
				list.add(resultMap.get(key));
			}
			return AppUtils.toJsonString(list);
		}else{
			return "";
		}
	}
}
