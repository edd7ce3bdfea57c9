/*
 * Shows the materials still to be photographed for one credit application and hands new photos to
 * the upload pipeline. Two HTTP requests, the material list and the sample images, each set a
 * status flag and message the handler. Only when both have finished does the handler sort the
 * list, count un-uploaded photos from the database on a worker thread, and refresh the adapter.
 * New photos are stored as database records and announced by local broadcast. Upload broadcasts
 * from the service drive later refreshes through the same handler messages.
 */
package com.ui.visual.apply.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.MaterialApplyHelpActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.adapter.ApplyMaterialAdapter;
import com.ui.visual.upload.UploadActivity;
import com.ui.visual.upload.UploadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Response;

public class MaterialTakenActvity extends BaseActivity implements TransitionLayout.ReloadListener, AdapterView.OnItemClickListener {

	/**
	 * Both constants serve as the okHttp request tag and as the key okCallback uses to tell the
	 * two responses apart; onDestroy cancels requests by the same tags.
	 */
	public static final String GETMATERIALEXAMPLE = "ApplyMaterialActivity.GetMaterialExample";
	public static final String GETMATERIALLIST = "ApplyMaterialActivity.GetMaterialList";
	/**
	 * Request status: 0 means pending, 1 means succeeded, -1 means failed. Each fetch resets its
	 * own flag to 0, so handler message 0 waits until both flags are non-zero.
	 */
	private int List_OK = 0,Sample_OK=0;
	private String CreditApplicationId, FundProductId,userId,ApplyProductName;
	private CreditDao dao;
	private Material[] lists;
	private TransitionLayout transitionLayout;
	private TextView upload;
	private AttachmentSampleImage Sample;
	private AttachmentSampleImage[] sample;
	private List<Material> material;
	private View rl_speed;
	private TextView tv_speed;
	/**
	 * Queue of pending follow-ups that message 1 consumes one at a time: true requests a refetch
	 * of the list (message 3), false a local refresh (message 2).
	 */
	private List<Boolean> bols=new ArrayList<Boolean>();
	private ListView listView;
	private ApplyMaterialAdapter adapter;
	public Material m;
	private ToolBarUtil barUtil;
	public boolean isTake; 
	/**
	 * Total un-uploaded photos across the listed materials, computed by assembleList;
	 * setUploadText shows the progress bar only while it is above zero.
	 */
	private int count=0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 acts only after both requests have answered. A failure keeps the old
				// content with a toast when earlier data exists, and otherwise shows the reload
				// view.
				if (List_OK != 0&&Sample_OK!=0) {
					if (List_OK == -1||Sample_OK==-1) {
						if (material != null&&sample!=null) {// 有数据
							transitionLayout.showContent();
							PromptManager.showToast(MaterialTakenActvity.this, R.string.fail_message);
						} else {
							transitionLayout.showReload();
						}
					}else{
						sortBigGroup(lists);
					}
				}
				break;
			case 1:
				// Message 1 runs on the main thread after assembleList has replaced the contents
				// of material, which the adapter holds by reference; notifyDataSetChanged then
				// redraws it.
				if (List_OK==1&&material.size()==0) {
					transitionLayout.showEmpty("当前没有需要拍摄的材料");
			    }else{
			    	transitionLayout.showContent();
			    }
				setUploadText();
				isTake=false;
				// The head of the queue is dropped before it is inspected, so each refresh
				// consumes one queued entry.
				if (bols.size()>0) {
					bols.remove(0);
				}
				adapter.notifyDataSetChanged();
				if (bols.size()>0) {
					if (bols.get(0)) {//下次重新获取材料列表
						handler.sendEmptyMessageDelayed(3, 100);
					}else{//下次刷新材料列表
						handler.sendEmptyMessageDelayed(2, 100);
					}
				}
				break;
			case 2:// 刷新材料列表
				setResult(Activity.RESULT_OK);
				// A copy is passed because the worker thread iterates its argument while the
				// posted runnable clears and refills material.
				assembleList(new ArrayList<Material>(material));
				break;
			case 3:// 重新获取提交信息
				setResult(Activity.RESULT_OK);
				transitionLayout.showLoading();
				getMaterialLists();
				break;
				
			case 10:
				assembleList(material);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Called after every refresh and when an upload stops; the speed text is replaced later by
	 * upload.speed broadcasts.
	 */
	private void setUploadText(){
		if(count>0){
			rl_speed.setVisibility(View.VISIBLE);
			tv_speed.setText("等待上传...");
		}else{
			rl_speed.setVisibility(View.GONE);
			tv_speed.setText("暂无材料上传");
		}		
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(GETMATERIALLIST)) {
				List_OK = 1;
				lists = GsonUtils.jsonToBean(t, Material[].class);
				// The list is created once and handed to the adapter. After that it is only
				// cleared and refilled, never replaced, so the adapter always sees the current
				// rows.
				if (material==null) {
					material=new ArrayList<Material>();
					adapter.setList(material);
				}
				// An empty or unparsed response leaves the previous rows in place; sortBigGroup
				// also tolerates a null array.
				if (lists!=null&&lists.length>0) {
					material.clear();
				}
				handler.sendEmptyMessage(0);
			} else if (tag.equals(GETMATERIALEXAMPLE)) {
				Sample_OK = 1;
				sample = GsonUtils.jsonToBean(t, AttachmentSampleImage[].class);
				handler.sendEmptyMessage(0);
			}
		}

		// A failure marks only its own request, and message 0 then decides between the toast and
		// the reload view.
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(GETMATERIALLIST)) {
				List_OK = -1;
				handler.sendEmptyMessage(0);
			} else if (tag.equals(GETMATERIALEXAMPLE)) {
				Sample_OK = -1;
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_material_taken);
		initView();
		initData();
		getData();	
		registerBroadCast();
	}
	@Override
	protected void onDestroy() {
		// Pending callbacks and delayed messages 2 and 3 are dropped so none touches views after
		// destruction; the receiver is unregistered for the same reason.
		okHttp.cancelTag(GETMATERIALEXAMPLE);
		okHttp.cancelTag(GETMATERIALLIST);
		handler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	super.onDestroy();}
	
	/**
	 * upload.finish and upload.stop both schedule a refetch after 100 ms. stop also queues a true
	 * entry, so the refresh that follows triggers one more refetch.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {// 上传结束
				handler.sendEmptyMessageDelayed(3, 100);
			} else if ("com.fenrevan.finaassistant.action.upload.speed".equals(action)) {// 上传中
				// Speed broadcasts are ignored unless the service reports it is still uploading,
				// so a late broadcast cannot overwrite the idle text.
				if (UploadService.isUploading) {
					String s=intent.getStringExtra("speed");
					tv_speed.setText("上传速度："+s);
				}
			} else if ("com.fenrevan.finaassistant.action.upload.stop".equals(action)) {
				setUploadText();
				bols.add(true);
				handler.sendEmptyMessageDelayed(3, 100);
			}
		}
	};
	
	private void registerBroadCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
		filter.addAction("com.fenrevan.finaassistant.action.upload.speed");
		filter.addAction("com.fenrevan.finaassistant.action.upload.stop");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("材料拍照上传", R.drawable.generic_icon_back_click, this);
		barUtil.getRight().setVisibility(View.GONE);
		barUtil.setFollow(R.drawable.generic_icon_question_click, this);
		
		rl_speed = findViewById(R.id.material_taken_rl_speed);
		tv_speed = (TextView) findViewById(R.id.material_taken_tv_speed);
		upload = (TextView)findViewById(R.id.material_taken_tv_upload);
		
		listView = (ListView) findViewById(R.id.material_taken_lv);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		listView.setOnItemClickListener(this);
		adapter=new ApplyMaterialAdapter(this);
		listView.setAdapter(adapter);
		upload.setOnClickListener(this);
	}
	
	private void initData() {
		dao = new CreditDao(this);
		FundProductId = getIntent().getStringExtra("FundProductId");
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		ApplyProductName = getIntent().getStringExtra("ApplyProductName");
		userId= Preferences.getString(this, "UserInfo", "USERID", "");
	}
	/**
	 * Only requests that have not already succeeded are sent again. For example, after a return
	 * from the detail screen List_OK is 0 and Sample_OK is 1, so only the list is refetched.
	 */
	private void getData() {
		if (Sample_OK != 1) {
			getMaterialExample();
		}
		if (List_OK != 1) {
			getMaterialLists();
		}
	}
	private void getMaterialExample() {
		Sample_OK=0;
		okHttp.get(ConstantValues.uri.GETMATERIALEXAMPLE + FundProductId,GETMATERIALEXAMPLE, okCallback);
	}

	private void getMaterialLists() {
		List_OK = 0;
		okHttp.get(ConstantValues.uri.getApplyMaterialLists(CreditApplicationId), GETMATERIALLIST,	okCallback);
	}

	@Override
	public void reload() {
		transitionLayout.showLoading();
		getData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_ll_title:
			Intent intent=new Intent(this,MaterialApplyHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.material_taken_tv_upload://点击上传列表
			Intent upload = new Intent(this, UploadActivity.class);
			startActivity(upload);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes material directly, so it assumes the list view has no header rows.
		Material info = material.get(position);
		Intent intent = new Intent(this, MaterialPhotoActivityNew.class);
		// Passing false looks up the sample without opening the photo dialog; request code 10 is
		// handled in onActivityResult.
		intent.putExtra("AttachmentSampleImage",getAttachmentSampleImage(false,position));
		String	personName = Preferences.getString(this, "UserInfo", "PERSONNAME", "");
		PreviewInfo dataInfo = new PreviewInfo(CreditApplicationId, null,null, info.DisplayName,
				info.DisplayDescription,""+info.AttachmentType, ApplyProductName,
				personName, "false", null);
		intent.putExtra("PreviewInfo", dataInfo);
		intent.putExtra("CanAdd", info.CanAdd);
		startActivityForResult(intent, 10);	
	}
	
	// 根据下标获取样例图
	public AttachmentSampleImage getAttachmentSampleImage(boolean Taking,int position) {
		// This is a linear scan for the first sample whose AttachmentClass equals the material's
		// DisplayName, or null if none matches. The result is also kept in Sample because
		// showSureDialog and its listener read that field.
		Material material2 = material.get(position);
		this.Sample = null;
		if (sample != null && sample.length > 0) {
			for (int i=0;i<sample.length;i++) {
				if (sample[i].AttachmentClass.equals(material2.DisplayName)) {
					this.Sample = sample[i];
					break;
				}
			}
		}
		if (Taking) {
			showSureDialog();
		}
		return this.Sample;
	}

	// 样例提示弹框
	private void showSureDialog() {
		String message;
		if (this.Sample != null && !StringUtil.isEmpty(this.Sample.NoteOrDescription)) {
			message = this.Sample.NoteOrDescription;
		} else {
			message = "暂无说明";
		}
		// With sample files, the left button opens the sample viewer; without them it only
		// dismisses. The right button always starts takePhoto.
		if (this.Sample != null && this.Sample.FileUrls != null && this.Sample.FileUrls.size() > 0) {
			PromptManager.showSureDialog(this, message, "查看样例", "拍照",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MaterialTakenActvity.this, AttachmentHelpActivity.class);
						intent.putExtra("AttachmentSampleImage", MaterialTakenActvity.this.Sample);
								startActivity(intent);
					}
				}, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						takePhoto();
					}
				});

			} else {
				PromptManager.showSureDialog(this, message, "取消", "拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						},

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								takePhoto();
							}
						});
			}
	}

		private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

		/**
		 * TAKETYPE_MORE lets the picker return several paths, which arrive in onActivityResult
		 * under request code 100.
		 */
		public void takePhoto() {
			Intent intent = new Intent(this, ChoiceImageMainActivity.class);
			intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
					&& resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<String> urls = (ArrayList<String>) data.getExtras().get("ChoiceImageMainActivity.ResultData");
				if (urls != null && urls.size() > 0) {
					isTake=true;
					// isTake makes the next assembleList keep the current rows and only update
					// counts; message 1 clears the flag again. The 300 ms delay lets the database
					// inserts and broadcasts finish first.
					savePicture(urls, "" + m.AttachmentType, m.DisplayName);
					transitionLayout.showLoading();
					handler.sendEmptyMessageDelayed(2, 300);
				}
			} else if (requestCode == 10&& resultCode == RESULT_OK) { 
				setResult(Activity.RESULT_OK);
				// Resetting List_OK forces getData to refetch the list while reusing samples that
				// have already loaded.
				List_OK=0;
				reload();
			}
		}

		/**
		 * Each existing, non-empty file becomes one Credit row marked not uploaded. A successful
		 * insert is announced on upload.add with the row id, cast to int.
		 */
		private void savePicture(ArrayList<String> urls,String attachmentType, String displayName) {
			for (int i = 0; i < urls.size(); i++) {
				File file = new File(urls.get(i));
				// continue: a missing or empty file is skipped, and later files are still saved.
				if (!file.exists()) {
					continue;
				}
				if (file.length() == 0) {
					file.delete();
					continue;
				}
				// The file size in bytes, as text, is stored as Photosize and also feeds the hash.
				String photoBytes = Long.toString(file.length());
				String latitude = Preferences.getString(this, "Location",	"Latitude", "");
				String longitude = Preferences.getString(this, "Location","Longitude", "");
				String radius = Preferences.getString(this, "Location","Radius", "");
				String addr = Preferences.getString(this, "Location","Addr", "");

				// The hash input joins size, longitude and latitude with "|", for example
				// "20480|<lon>|<lat>". Empty location preferences simply leave empty fields.
				String photoMD5 = CharUtil.makeMD5(photoBytes + "|" + longitude	+ "|" + latitude);
				Credit photo = new Credit();
				photo.attachmentclass = displayName;
				photo.attachmenttype = attachmentType;
				photo.ApplyProductName = ApplyProductName;
				photo.PhotoName = file.getName();
				photo.PhotoLatitude = latitude;
				photo.PhotoLongitude = longitude;
				photo.PhotoRadius = radius;
				photo.PhotoAddress = addr;
				photo.filePath = file.getAbsolutePath();
				photo.PhotoTime = DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
				photo.Photosize = photoBytes;
				photo.PhotoMd5Hash = photoMD5;
				photo.CurrentuserId = userId;
				photo.isuploaded = "0";
				photo.creditapplicationid = CreditApplicationId;
				photo.isArchives = "false";
				long inserId = dao.add(photo);
				if (inserId != -1) {
					Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.add");
					intent.putExtra("id", (int) inserId);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
		}
		
		/**
		 * Copies the parsed array into a list, with null giving an empty list, before sorting and
		 * assembling.
		 */
		private void sortBigGroup(Material[] lists) {
			List<Material> groups = new ArrayList<Material>();
			if (lists != null) {
				for (Material coupon : lists) {
					groups.add(coupon);
				}
			}
			assembleList(sortDatas(groups));
		}
		
		/**
		 * synchronized guards only the thread start. Each call spawns its own worker, so
		 * overlapping calls can post their results in either order.
		 */
		private synchronized void assembleList(final List<Material> lists){
			new Thread(new Runnable() {
				@Override
				public void run() {
					int total=0;
					for (Material list : lists) {
						// Database queries run off the main thread. noUploadFileCount is written
						// straight onto the shared Material objects.
						list.noUploadFileCount=dao.queryNoUploadTotal(CreditApplicationId, list.AttachmentType+"", list.DisplayName,"0");
						total+=list.noUploadFileCount;
					}
					final int newCount=total;
					final boolean take=isTake;
					final List<Material> rows=new ArrayList<Material>();
					// In normal refreshes a fixed set of display names is dropped from the visible
					// rows. After taking photos the rows are left as they are.
					if(!take){
						for (int i = 0; i < lists.size(); i++) {
							String displayName=lists.get(i).DisplayName;
							if ("App获取简版央行征信报告".equals(displayName)||
									"App获取申请人本机通讯录".equals(displayName)||
									"App通过运营商获取申请人通话记录".equals(displayName)||
									"抵押房屋房产证".equals(displayName)||
									"抵押房屋实物照片".equals(displayName)||
									"抵押车辆登记证".equals(displayName)||
									"抵押车辆行驶证".equals(displayName)||
									"抵押车辆实物照片".equals(displayName)
									) {
								continue;
							}
							rows.add(lists.get(i));
						}
					}
					// Field updates happen on the main thread through the handler, which then
					// sends message 1 to redraw.
					handler.post(new Runnable() {
						@Override
						public void run() {
							count=newCount;
							if(!take){
								material.clear();
								material.addAll(rows);
							}
							handler.sendMessage(handler.obtainMessage(1));
						}
					});
				}
			}).start();
		}
		/**
		 * Builds the display order: required items first, then groups of size two or more, then
		 * optional items. For example, required A and B, optional C, group g1 holding D and E, and
		 * group g2 holding F give A, B, F, D, E, C.
		 */
		private List<Material> sortDatas(List<Material> Materials) {
			List<Material> datas=new ArrayList<Material>();
			List<Material> mustList = new ArrayList<Material>();
			List<Material> optionList = new ArrayList<Material>();
			List<Material> groupList=new ArrayList<Material>();
			for (Material coupon : Materials) {
				if (coupon.IsMust) {
					mustList.add(coupon);
				} else if (TextUtils.isEmpty(coupon.MustChoiceOneGroup)) {
					optionList.add(coupon);
				} else {
					groupList.add(coupon);
				}
			}
			// The group order follows HashMap iteration, so it is not guaranteed to match the
			// server order.
			Map<String, List<Material>> maps = sortSmallGroup(groupList);
			Iterator<Entry<String, List<Material>>> it = maps.entrySet()	.iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry m = (Map.Entry) it.next();
				List<Material> lists = (List<Material>) m.getValue();
				// A group with only one choice is effectively required, so it joins mustList and
				// takes that section's title and label.
				if (lists.size() == 1) {
					mustList.add(lists.get(0));
				} else {
					for (int i = 0; i < lists.size(); i++) {
						Material material = lists.get(i);
						if (i == 0) {
							material.isShowTitle = true;
						} else if (i == lists.size() - 1) {
							material.isShowFooter = true;
						}
						// The group header label is its size, for example "2" for a two-item
						// group; the first item carries the title and the last the footer.
						material.titleType = lists.size() + "";
						datas.add(material);
					}
				}
			}

			// Walking backwards while inserting at index 0 keeps the server order and puts the
			// required block ahead of the groups. A single required item gets both the title and
			// the footer.
			for (int i = mustList.size() - 1; i >= 0; i--) {
				if (i == 0) {
					mustList.get(i).isShowTitle = true;
				}
				if (i == mustList.size() - 1) {
					mustList.get(i).isShowFooter = true;
				}
				mustList.get(i).titleType = "必";
				datas.add(0, mustList.get(i));
			}
			// Optional items are appended last, with the title on the first and the footer on the
			// last.
			for (int i = 0; i < optionList.size(); i++) {
				if (i == 0) {
					optionList.get(i).isShowTitle = true;
				}
				if (i == optionList.size() - 1) {
					optionList.get(i).isShowFooter = true;
				}
				optionList.get(i).titleType = "可";
				datas.add(optionList.get(i));
			}
			return datas;
		}

		/**
		 * Groups materials by their MustChoiceOneGroup key, keeping each group's input order.
		 */
		public Map<String, List<Material>> sortSmallGroup(List<Material> list) {
			Map<String, List<Material>> map = new HashMap<String, List<Material>>();
			for (Material p : list) {
				if (map.containsKey(p.MustChoiceOneGroup)) {
					map.get(p.MustChoiceOneGroup).add(p);
				} else {
					List<Material> newList = new ArrayList<Material>();
					newList.add(p);
					map.put(p.MustChoiceOneGroup, newList);
				}
			}
			return map;
		}
}
