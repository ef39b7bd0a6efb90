/*
 * Builds a three-column picture wall inside a ScrollView, fetching listings page by page from the
 * searchMissingSafe endpoint and adding one tile per listing that shows a child's name, age and
 * sex. The first layout pass captures the columns and calls loadMoreImages, which sends a first
 * request (flag -1) and later paged requests (flag 0) keyed by the code of the last listing
 * received. Each reply starts a chain through the handle handler: a bitmap arrives, its height is
 * scaled to the column width, a tile goes into the shortest column, and the next listing's bitmap
 * is requested until the list runs out, when the next page is asked for. A broadcast with a new
 * province, city and area clears the wall and restarts the chain, and a generation counter drops
 * replies to requests made before the reset.
 */
package com.daltaria.xiaoxin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.service.main.AntiLostDescActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The grid is three fixed columns, the three children of the scroll view's one child; each new
 * tile goes into whichever column is currently shortest.
 */
public class PictureScrollView extends ScrollView {
	//ScrollView的三个列
	private LinearLayout secondColumn;
	private LinearLayout firstColumn;
	private LinearLayout thirdColumn;
	//记录当前全部的页数
	private int page;
	
	/**
	 * Tiles in the order they were added; checkVisibility walks this list and reads the border
	 * tags set by findColumnToAdd.
	 */
	private List<RelativeLayout> imageViewList = new ArrayList<RelativeLayout>();
	//每页要加载的图片数量
	public static final int PAGE_SIZE = 10;
	//手机屏幕的可见高度
	private static int scrollViewHeight;
	//记录上次触发ScrollView滚动的坐标
	private static int lastScrollY = -1;
	
	//当前列宽
	private int columnWidth;
	//记录第一列高度
	private int firstColumnHeight;
	//记录第二列高度
	private int secondColumnHeight;
	//记录第三列高度
	private int thirdColumnHeight;
	//记录是否已加载过布局
	private boolean loadOnce;
	/**
	 * Static, so shared by every instance; the scroll handler only loads a new page while this is
	 * empty, and LoadImgThread removes itself once its bitmap completes.
	 */
	public static ArrayList<Thread> threads = new ArrayList<Thread>();
	//记录图片存储的图片信息
	private ArrayList<LostInfo> infos;
	/**
	 * Static so the receiver is registered only once, by the first instance constructed.
	 */
	public static MyBroadcast broadcast;
	private View scrollLayout;//下拉scrollview的第一个子view
	/**
	 * Static and shared across instances; it is set from the first reply and moved forward by
	 * every non-empty paged reply.
	 */
	public static String index="";//第一次为空，之后为上次请求返回的最后一条数据的code
	public static String first_index="";
	/**
	 * 滚动停止后检查是否需要加载更多，并刷新可见图片
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			PictureScrollView myScrollView = (PictureScrollView) msg.obj;
			// Scrolling is taken as stopped when two samples give the same scrollY; lastScrollY is
			// static, so it is shared across instances.
			int scrollY = myScrollView.getScrollY();
			// 如果当前的滚动位置和上次相同，表示已停止滚动
			if (scrollY == lastScrollY) {
				// 当滚动的最底部，并且当前没有正在下载的任务时，开始加载下一页的图片
				if (scrollViewHeight + scrollY >= scrollLayout.getHeight()
						&& threads.isEmpty()) {
					// Bottom reached: the visible height plus the scroll offset has met the
					// content height, e.g. 800 + 1200 >= 2000.
					myScrollView.loadMoreImages();
				}
				myScrollView.checkVisibility();
			} else {
				//仍在滚动，稍后再次检测
				lastScrollY = scrollY;
				// Still moving, so sample again in 5 ms with the same view attached.
				Message message = new Message();
				message.obj = myScrollView;
				handler.sendMessageDelayed(message, 5);
			}
		}
	};
	public static String provinceId="";
	public static String cityId="";
	public static String areaId="";
	public static boolean isReceiverRegister=false;
	
	/**
	 * Only the first instance registers for the address broadcast; later instances rely on that
	 * shared receiver.
	 */
	public PictureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		IntentFilter intentFilter = new IntentFilter("com.GetAddress");
		if(broadcast == null){
			broadcast = new MyBroadcast();
			getContext().registerReceiver(broadcast,intentFilter);
			isReceiverRegister=true;
		}
	}

	//更新ScorllView中的图片
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//只调用一次加载图片
		if (changed && !loadOnce) {
			// Runs once, on the first layout that changed; the single child must be a ViewGroup
			// whose first three children are LinearLayouts.
			scrollViewHeight = getHeight();
			scrollLayout = getChildAt(0);//包括的第一个View
			firstColumn = (LinearLayout) ((ViewGroup) scrollLayout).getChildAt(0);
			secondColumn = (LinearLayout) ((ViewGroup) scrollLayout).getChildAt(1);
			thirdColumn = (LinearLayout) ((ViewGroup) scrollLayout).getChildAt(2);
			// The first column's width is used for all three columns when scaling tiles.
			columnWidth = firstColumn.getWidth();
			loadOnce = true;
			loadMoreImages();
		}
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/**
	 * The first call sends the first-page request; every later call asks for the page after index.
	 */
	public void loadMoreImages() {
		if(isFirst){
			getFirstImages(provinceId,cityId,areaId);
			isFirst=false;
		}else{
			getBeforeImages(imagePosition,index,provinceId,cityId,areaId);
		}
	}

	private void getFirstImages(String provinceId,String cityId,String areaId) {
		
		// The loading dialog is shown before the network check, so both the no-network branch and
		// onFinished cancel it.
		DialogManager.getInstance().createLoadingDialog(getContext(),
				getContext().getString(R.string.onloading)).show();
		if(NetworkUtils.isNetworkAvailable(getContext())){
			isFirstRunning=true;
		
			try {
				String url=Global.UrlApi
						+ "api/v2/users/"+UserPreference.getInstance(getContext()).getUid()+"/searchMissingSafe";
				
				// One header map is reused by every request, so it is cleared and refilled each
				// time.
				if(!header.isEmpty())
					header.clear();
				header.put("Source", "102");
				header.put("Uid", UserPreference.getInstance(getContext())
						.getUid());
				header.put("AccessToken", UserPreference
						.getInstance(getContext()).getToken());
				JSONObject obj = new JSONObject();
	
				// Flag -1 with an empty index asks for the first page.
				obj.put("flag", "-1");
				obj.put("index", "");//第一次请求为空
				obj.put("userId", UserPreference.getInstance(getContext()).getUid());
				obj.put("type", "1");
				obj.put("me", "0");
				obj.put("pid", "-10");
				obj.put("provinceId", provinceId);
				obj.put("cityId", cityId);
				obj.put("areaId", areaId);
				NetConnectTools.getInstance().postData(url, header, null,
						obj.toString(), new NetConnectTools.CallBackListen() {

							@Override
							public void onSuccess(String result) {
								
								// createTime is optional; if it is missing or the reply is not a
								// JSON object, the stored date is left unchanged.
								try {
									JSONObject tempObject =new JSONObject(result);
									String createTime = tempObject.getString("createTime");
									//存储最后发布信息的时间
									UserPreference.getInstance(getContext()).storePublishDate(createTime);
									
								} catch (Exception e) {
									
								}	
								infos = JsonUtil.getLostChildern(result);
								// The chain restarts at the first listing of the new list.
								imagePosition=0;
								//添加照片
								if(infos.size()>0){//返回了数据
									first_index=infos.get(0).code;
									index = infos.get(infos.size()-1).code;
									// Only the first listing's bitmap is requested here, with
									// /pimgs/ swapped for /psmg/; handle requests the rest one at
									// a time.
									String[] imgs=infos.get(imagePosition).picUrl.split(";");
									String picurl=imgs[0].replace("/pimgs/", "/psmg/");
									LoadingImgUtil.getCacheImageBitmap(Global.baseURL+picurl, handle, null, null);
								}else{
									// An empty first page becomes message 3, the no-data broadcast
									// and toast.
									handle.sendEmptyMessage(3);
								}
								
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								handle.sendEmptyMessage(1);
								isFirstRunning=false;
							}
							
							@Override
							public void onFinished() {
								DialogManager.getInstance().cancelDialog();
							}

							
						});
			} catch (Exception e) {
				e.printStackTrace();
				isFirstRunning=false;
			} 
		}else{
			handle.sendEmptyMessage(2);
			DialogManager.getInstance().cancelDialog();
		}
	}
	
	private void getBeforeImages(int imagePosition,String index,String provinceId,String cityId,String areaId) {
		
		// isRunning keeps a second paged request from starting while one is still in flight or its
		// images are still loading.
		if(!isRunning){
			isRunning=true;
			// Captured so a reply that arrives after the receiver bumps loadGeneration is dropped.
			final int generation=loadGeneration;
			if(NetworkUtils.isNetworkAvailable(getContext())){
				try {
					String url=Global.UrlApi
							+ "api/v2/users/"+UserPreference.getInstance(getContext()).getUid()+"/searchMissingSafe";
					
					if(!header.isEmpty())
						header.clear();
					header.put("Source", "102");
					header.put("Uid", UserPreference.getInstance(getContext())
							.getUid());
					header.put("AccessToken", UserPreference
							.getInstance(getContext()).getToken());
					JSONObject obj = new JSONObject();
		
					obj.put("flag", "0");
					obj.put("index", index);//上次请求返回的最后一条数据的code
					obj.put("userId", UserPreference.getInstance(getContext()).getUid());
					obj.put("type", "1");
					obj.put("me", "0");
					obj.put("pid", "-10");
					obj.put("provinceId", provinceId);
					obj.put("cityId", cityId);
					obj.put("areaId", areaId);
					NetConnectTools.getInstance().postData(url, header, null,
							obj.toString(), new NetConnectTools.CallBackListen() {

								@Override
								public void onSuccess(String result) {
									//添加照片
									if(generation!=loadGeneration)
										return;
									// Paging only extends a list the first request has already
									// filled.
									if(infos==null||infos.size()<=0)
										return;
									lostInfos = JsonUtil.getLostChildern(result);
									if(lostInfos!=null&&lostInfos.size()>0){
										//合并用户之前查看过的列表
										infos.addAll(lostInfos);
										//更新下拉请求的最后一条 id
										PictureScrollView.index = lostInfos.get(lostInfos.size()-1).code;
										// imagePosition is the value passed in, normally the old
										// list size, so it points at the first new listing; with
										// 10 old and 10 new, entry 10 is fetched.
										String[] imgs = infos.get(imagePosition).picUrl
												.split(";");
										String picurl = imgs[0].replace("/pimgs/","/psmg/");
										LoadingImgUtil.getCacheImageBitmap(Global.baseURL + picurl, handle, null,null);
										
									}else{
										if(lostInfos == null || lostInfos.size()==0){
											// An empty page sets isEmpty, which stops handle from
											// asking for further pages.
											isEmpty=true;
										}
										isRunning=false;
									}		
								}

								@Override
								public void onError(Throwable ex,
										boolean isOnCallback) {
									CommonTools.outputError(ex);
									handle.sendEmptyMessage(1);
									isRunning=false;
								}
								
								@Override
								public void onFinished() {
									// The dialog is cancelled only when the last paged reply
									// brought nothing new.
									if(lostInfos==null||lostInfos.size()==0)
										DialogManager.getInstance().cancelDialog();
								}

								
							});
				} catch (Exception e) {
					e.printStackTrace();
					isRunning=false;
				} 
			}else{
				handle.sendEmptyMessage(2);
				isRunning=false;
			}
		}
	}
	/**
	 * 根据滚动位置刷新图片：可见的加载图片，不可见的显示默认图片
	 */
	
	public void checkVisibility() {
		for (int i = 0; i < imageViewList.size(); i++) {
			ImageView imageView = (ImageView) imageViewList.get(i).getChildAt(0);
			
			// Every tile in imageViewList carries these tags because it was placed by
			// findColumnToAdd.
			int borderTop = (Integer) imageView.getTag(R.string.border_top);
			int borderBottom = (Integer) imageView.getTag(R.string.border_bottom);
			// 如果ImageView的可见
			if (borderBottom > getScrollY()
					&& borderTop < getScrollY() + scrollViewHeight) {
				// A tile counts as visible when it overlaps the window; at scrollY 500 and height
				// 800, a tile spanning 1200 to 1400 qualifies because 1200 < 1300.
				String picurl=((String)imageView.getTag(R.string.image_url)).replace("/pimgs/", "/psmg/");
				if(CommonTools.isEmpty(picurl))
					imageView.setImageResource(R.mipmap.falseimg);//使用没有图片的默认图标
				else
					LoadingImgUtil.loadimg(picurl,imageView,null,false);
			} else {
				imageView.setImageResource(R.mipmap.falseimg);
			}
		}
	}
	/**
	 * 异步下载图片的线程
	 */
	class LoadImgThread extends Thread {
		/**
		 * Requests one bitmap for handler and removes itself from threads once that bitmap has
		 * loaded.
		 */
		private String imgUrl = "";
		private int position;
		private Handler handler;
		
		public LoadImgThread(String imgUrl,int position,Handler handler) {
			this.imgUrl = imgUrl;
			this.position=position;
			this.handler=handler;
		}
		
		@Override
		public void run() {
			LoadingImgUtil.getCacheImageBitmap(imgUrl, handler, null, new LoadingImgUtil.onLoadingImageListener() {
				
				@Override
				public void onLoadingFailed() {
					
				}
				
				@Override
				public void onLoadingComplete(Bitmap bitmap) {
					threads.remove(LoadImgThread.this);
				}
			});
		}
	}
	private ArrayList<LostInfo> lostInfos;
	/**
	 * True until the first call to loadMoreImages has chosen the first-page request.
	 */
	private boolean isFirst=true;
	private boolean isRunning=false;
	private int imagePosition=0;
	/**
	 * True while the first page's bitmaps are being fetched one after another.
	 */
	private boolean isFirstRunning=false;
	private boolean isEmpty=false;
	/**
	 * Incremented on each area change; replies carrying an older value are ignored.
	 */
	private int loadGeneration=0;
	
	
	private ArrayMap<String ,String> header = new ArrayMap<String, String>();
	/**
	 * Message codes: 0 carries a loaded bitmap, 1 is a failed request, 2 means no network, and 3
	 * means the first page was empty.
	 */
	private Handler handle=new Handler(){
		private ImageView mImageView;

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==3){
				Intent intent = new Intent(
						"com.noPic");
				getContext().sendBroadcast(intent);
				CommonTools.showToast(getContext(), "没有相应的信息");
			}else if(msg.what==1){
				CommonTools.showToast(getContext(),R.string.fail_to_request);//网络请求数据出错
			}else if(msg.what==2){
				CommonTools.showToast(getContext(),R.string.useless_network);//网络不可用
			}else if(msg.what==0)
			{
				WeakHashMap<String, Bitmap> map=(WeakHashMap<String, Bitmap>)msg.obj;
				String key = "";
				if(map!=null){
					// Takes the key of the last entry the iterator yields; that key is the image
					// URL stored on the tile.
					for (Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, Bitmap> me = it.next();
							key=me.getKey();
					}
					Bitmap bitmap = map.get(key);
					if(bitmap!=null){
						// Scales height to the column width: a 600x400 bitmap in a 200-pixel
						// column gives fen 3.0 and height 133.
						double fen=bitmap.getWidth()/(columnWidth*1.0);
						int height=(int) (bitmap.getHeight()/fen);//包含了图片像素高度按图片比例压缩在ImageView宽度的高度
						if(imagePosition < infos.size()){
							addImage(imagePosition,key,columnWidth,height);
						}
						// The bitmap only serves to measure the tile; the shown picture is loaded
						// separately, so it is recycled at once.
						bitmap.recycle();
						System.gc();
					}else{
						if(imagePosition < infos.size()){
							// Without a bitmap the tile still gets added, with a fixed height of
							// 300.
							addImage(imagePosition,key,columnWidth,300);//没有取到图片时使用默认高度
						}
					}
				}
				if(isFirstRunning){
					//第一次加载：依次加载本次返回的每一张图片
					imagePosition++;
					// Once the first page is placed, the chain moves straight on to the next page.
					if(imagePosition >= infos.size()){
						//加载完第一次的图片后请求更早的数据
						isFirstRunning=false;
						getBeforeImages(imagePosition,index,provinceId,cityId,areaId);
						return;
					}else{
						String picurl = infos.get(imagePosition).picUrl.split(";")[0];
						LoadingImgUtil.getCacheImageBitmap(Global.baseURL+picurl, handle, null, null);
					}
				}
				if(isRunning){
					imagePosition++;
					// A finished page clears isRunning so the next request can start, unless an
					// empty page already set isEmpty.
					if(imagePosition >= infos.size()){
						isRunning=false;
						//添加照片
						if(!isEmpty)
							getBeforeImages(imagePosition,index,provinceId,cityId,areaId);
					}else{
							 String picurl = infos.get(imagePosition).picUrl.split(";")[0];
							 LoadingImgUtil.getCacheImageBitmap(Global.baseURL+picurl, handle, null, null);
					}
				}
			}
		}
		
		private void addImage(final int position,String url,int imageWidth, int imageHeight) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					imageWidth, imageHeight);
			// If mImageView is set, the picture is loaded into it and no tile is added.
			if(mImageView!=null){
				if(CommonTools.isEmpty(url))
					mImageView.setImageResource(R.mipmap.falseimg);
				else
					LoadingImgUtil.displayImageWithImageSize(url, mImageView, new ImageSize(imageWidth/3, imageHeight/3),null,false);
			}else{
				
				RelativeLayout  re=(RelativeLayout)View.inflate(getContext(), R.layout.layout_pubuliu, null);
				final ImageView imageView = (ImageView)re.getChildAt(0);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(params);
				//记录图片地址，供可见性检查使用
				imageView.setTag(R.string.image_url,url);
				if(CommonTools.isEmpty(url))
					imageView.setImageResource(R.mipmap.falseimg);
				else
					LoadingImgUtil.displayImageWithImageSize(url, imageView, new ImageSize(imageWidth/3, imageHeight/3),null,false);
				// The listing is captured so the click opens its detail screen with it attached.
				final LostInfo info = infos.get(position);	
				re.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), AntiLostDescActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
				
					}
				});
				
				TextView tv = (TextView)re.getChildAt(1);
				StringBuilder sb = new StringBuilder("");
				// Sex "1" appends 男孩 and "0" appends 女孩; any other value adds nothing after the
				// age.
				sb.append(info.childName+" "+info.childAge+"岁 ");
				if(info.childSex.equals("1") )
					sb.append("男孩");
				else if(info.childSex.equals("0"))
					sb.append("女孩");
					
				tv.setText(sb.toString());
				// The tile's height must be known here, since the chosen column's running height
				// grows by it.
				findColumnToAdd(imageView, imageHeight).addView(re);
				imageViewList.add(re);
			}				
		}
		/**
		 * 找到此时应该添加图片的一列。原则就是对三列的高度进行判断，
		 * 当前高度最小的一列就是应该添加的一列。
		 * 
		 * @return 应该添加图片的一列
		 */
		private LinearLayout findColumnToAdd(ImageView imageView, int imageHeight) {
			// Ties go to the earlier column: with heights 0, 0, 0 the first column wins, and with
			// 100, 100, 50 the third.
			LinearLayout re=null;
			if (firstColumnHeight <= secondColumnHeight) {
				if(firstColumnHeight<=thirdColumnHeight){
					//判断第一列是否最短
					imageView.setTag(R.string.border_top, firstColumnHeight);
					firstColumnHeight += imageHeight;
					imageView.setTag(R.string.border_bottom, firstColumnHeight);
					re=firstColumn;
				}else{
					//第三列最短
					imageView.setTag(R.string.border_top, thirdColumnHeight);
					thirdColumnHeight += imageHeight;
					imageView.setTag(R.string.border_bottom, thirdColumnHeight);
					re=thirdColumn;
				}
			} else {
				//判断第二列是否最短
				if(secondColumnHeight<=thirdColumnHeight){
					imageView.setTag(R.string.border_top, secondColumnHeight);
					secondColumnHeight += imageHeight;
					imageView.setTag(R.string.border_bottom, secondColumnHeight);
					re=secondColumn;
				}else{
					//第三列最短
					imageView.setTag(R.string.border_top, thirdColumnHeight);
					thirdColumnHeight += imageHeight;
					imageView.setTag(R.string.border_bottom, thirdColumnHeight);
					re=thirdColumn;
				}
			}
			return re;
		}
	};

	public class MyBroadcast extends BroadcastReceiver {

		MyBroadcast() {
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast whose flag is "1" resets the wall.
			if(intent.getStringExtra("flag")!=null&&!intent.getStringExtra("flag").equals("")&&intent.getStringExtra("flag").equals("1")){
				provinceId = intent.getStringExtra("provinceId");
				cityId = intent.getStringExtra("cityId");
				areaId = intent.getStringExtra("areaId");
				//清空已有图片，按新地区重新加载
				firstColumn.removeAllViews();
				secondColumn.removeAllViews();
				thirdColumn.removeAllViews();
				imageViewList.clear();
				columnWidth = firstColumn.getWidth();
				firstColumnHeight=0;
				secondColumnHeight=0;
				thirdColumnHeight=0;
				isEmpty=false;
				isRunning=false;
				// Replies to paged requests sent before this point are discarded.
				loadGeneration++;
				scrollViewHeight = getHeight();
				threads.clear();
				getFirstImages(provinceId,cityId,areaId);
			}
		}			
	}

}
