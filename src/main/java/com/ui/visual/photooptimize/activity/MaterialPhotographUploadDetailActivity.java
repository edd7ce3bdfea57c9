/*
 * Shows the photos of one attachment category of an application, merging photos already on the
 * server with photos kept in a local database and on disk. An editing user can capture, select,
 * delete, upload and, for reattachment requests, submit them. onCreate runs initCallBack,
 * initView, initData and initListener in that order, because later steps use the callback, views
 * and intent extras set by earlier ones. A load goes from getData (HTTP) to onResponse, which
 * fills photoDatas with server entries, then to getLocalPhoto and getFaliPhoto, which read
 * database rows on worker threads and post them to the main thread before the handler copies
 * photoDatas into the adapter's list. photoType picks endpoints and queries throughout,
 * currentButtonState switches between browse and selection modes, and upload completion arrives as
 * local broadcasts.
 */
package com.ui.visual.photooptimize.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Attachment;
import com.fenrevan.finaassistant.entity.Attachment.AttachmentCell;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CarPhoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.AttachmentHelpActivity;
import com.ui.visual.apply.bean.Patch;
import com.ui.visual.apply.bean.PatchUpload;
import com.ui.visual.photooptimize.adapter.MaterialPhotographUploadDetailAdapter;
import com.ui.visual.upload.UploadService;
import com.ui.visual.upload.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;

public class MaterialPhotographUploadDetailActivity extends BaseActivity {
	/**
	 * Toolbar selection states. MANY_SELECT is normal browsing, with the right button reading 多选.
	 * In selection mode, ALL_SELECT means the button offers 全选, and ALL_NOT_SELECT means it offers
	 * 全不选 because every photo is marked.
	 */
	public static final int ALL_SELECT = 2;
	public static final int MANY_SELECT = 1;
	public static final int ALL_NOT_SELECT = 3;

	public static final int TAG_MOTEGAGE = 1;// 抵押贷
	public static final int TAG_PATCH = 2;// 补件
	/**
	 * photoType values, read from the "type" extra with TAG_DEFAULT as fallback. Each one picks
	 * its own fetch URL, local database query, delete endpoint and the ids stored with new photos.
	 */
	public static final int TAG_DEFAULT = 3;
	public static final int TAG_SIGNIN = 4;
	/**
	 * Request codes matched in onActivityResult: BROWSE_PHOTO for the preview screen,
	 * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE for the image picker, and UPLOAD_ALL for the batch
	 * upload list.
	 */
	private static final int BROWSE_PHOTO = 101;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Tags passed to okHttp and compared in the shared callback to tell the list fetch, delete and
	 * patch commit replies apart.
	 */
	private static final String GET_DATA = "MaterialPhotographUploadDetailActivity.GET_DATA";
	private static final String DELETE = "MaterialPhotographUploadDetailActivity.DELETE";
	private static final String COMMIT = "MaterialPhotographUploadDetailActivity.COMMIT";
	private static final int UPLOAD_ALL = 102;
	/**
	 * Attachment descriptor from the "data" extra. Its ids, attachment name and type, and its
	 * isArchives flag ("true", "false" or "0") decide the URLs and database queries.
	 */
	private PreviewInfo info;
	/**
	 * From the "CanAdd" extra; false makes the screen read-only, and a successful patch commit
	 * also sets it to false.
	 */
	private boolean isCanEdit;
	private int photoType = 0;
	private LinearLayout mPhotoLLBrowse;

	private OkStringCallBack okStringCallBack;
	private ListView mListView;
	private TextView mPhotograph;

	private TextView mDelete;

	private MaterialPhotographUploadDetailAdapter adapter;

	private ImageView mTopBack;
	private TextView mTopCancel;
	private TextView mUpload;
	private TextView mTopSelect;

	private int currentButtonState = MANY_SELECT;

	private CreditDao dao;
	/**
	 * datas is the list the adapter renders; photoDatas is the working list that loads, deletes
	 * and selections change. datas is refreshed only by copying photoDatas in the handler or in
	 * initViewState, so edits to photoDatas appear after that copy.
	 */
	private ArrayList<Photo> datas = new ArrayList<Photo>();
	private ArrayList<Photo> photoDatas = new ArrayList<Photo>();// 保持2个集合

	/**
	 * Current user's id from preferences. Only photos whose UploadPerson equals it can be selected
	 * or deleted, and every local photo is tagged with it.
	 */
	private String userId;

	private TransitionLayout mLoading;

	private RelativeLayout mPatch;
	/**
	 * Reattachment notice from the "PatchItem" extra, set only when photoType is TAG_PATCH; its
	 * notice id keys the patch fetch, commit and local queries.
	 */
	public Patch.PatchItem patchItem;
	private TextView mCommit;
	private ImageView patch_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_material_photograph_upload_detail);
		// The callback must exist before initData calls getData, and initData reads isCanEdit,
		// photoType and the views that initView sets.
		initCallBack();
		initView();
		initData();
		initListener();
	}

	private void initCallBack() {
		// One shared callback handles all three request kinds, branching on the tag that was given
		// to okHttp.
		okStringCallBack = new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {

				// List fetch succeeded. Server entries go into photoDatas, which getData cleared,
				// and then getLocalPhoto appends pending and failed local photos; the handler
				// shows the merged list once those arrive.
				if (GET_DATA.equals(tag)) {
					if (isCanEdit) {
						mPhotoLLBrowse.setVisibility(View.VISIBLE);
						mTopSelect.setVisibility(View.VISIBLE);
					}
					switch (photoType) {
					case TAG_MOTEGAGE:
						CarPhoto[] infos = GsonUtils.jsonToBean(t, CarPhoto[].class);
						// A non-empty array is accepted only when the string form of its first
						// element is non-empty.
						if (infos != null && infos.length > 0 && StringUtil.isNotEmpty(infos[0].toString())) {
							setServicePhoto(infos);
						}
						break;
					case TAG_PATCH:
						PatchUpload[] pu = GsonUtils.jsonToBean(t, PatchUpload[].class);
						// setPatchPhoto keeps only entries whose AttachmentClass matches this
						// screen's attachment name.
						setPatchPhoto(pu);
						break;
					case TAG_DEFAULT:
						List<AttachmentCell> attachments = GsonUtils.jsonToBean(t, Attachment.class).getData();
						if (attachments != null) {
							setServicePhoto(attachments);
						}
						break;
					case TAG_SIGNIN:
						List<AttachmentCell> attachments2 = GsonUtils.jsonToBean(t, Attachment.class).getData();
						if (attachments2 != null) {
							setServicePhoto(attachments2);
						}
						break;
					default:
						break;
					}
					getLocalPhoto();
				} else if (tag.equals(DELETE)) {
					// Delete reply, one ResultInfo per requested id. Each successful entry removes
					// the photo whose id equals its Result, and the Message of the last failed
					// entry is shown as a toast. Selected local photos are then deleted by
					// deleteMaterail, which also refreshes; with nothing left, the handler
					// refreshes directly.
					setResult(Activity.RESULT_OK);
					ResultInfo[] result = GsonUtils.jsonToBean(t, ResultInfo[].class);
					String error = "";
					for (int i = 0; i < result.length; i++) {
						if (result[i].Status) {
							for (int j = 0; j < photoDatas.size(); j++) {
								if (result[i].Result.equals(photoDatas.get(j).id)) {
									photoDatas.remove(j);
									break;
								}
							}
						} else {
							error = result[i].Message;
						}
					}
					if (!StringUtil.isEmpty(error)) {
						PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, error);
					}
					if (photoDatas.size() > 0) {
						deleteMaterail();
					} else {
						mHandler.sendEmptyMessage(0);
					}
				} else if (tag.equals(COMMIT)) {
					// Patch commit reply. On success, local photos (imageType other than 2) lose
					// their file and database row, and the editing controls are hidden from then
					// on.
					PromptManager.closeProgressDialog();
					ResultInfo result = GsonUtils.jsonToBean(t, ResultInfo.class);
					if (result != null) {
						if (result.Status) {
							PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, "提交补件成功");
							for (int i = 0; i < photoDatas.size(); i++) {// 提交之后补件图片全没了 将图片文件
																			// 记录都删除
								Photo photo = photoDatas.get(i);
								if (photo.imageType != 2) {// 本地图片
									FileUtils.deleteFile(photo.RawURL);
									dao.delete(Long.valueOf(photo.id));
								}
							}
							setResult(Activity.RESULT_OK);
							isCanEdit = false;
							mTopSelect.setVisibility(View.GONE);
							patch_photo.setVisibility(View.GONE);
							mPhotoLLBrowse.setVisibility(View.GONE);
						} else {
							PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, result.Message);
						}
					} else {
						PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, "提交补件失败");
					}

				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				// A failed list fetch shows the reload view, whose listener calls getData again.
				// Delete and commit failures only close the progress dialog and show the generic
				// failure message.
				if (tag.equals(GET_DATA)) {
					mLoading.showReload();
					mTopSelect.setVisibility(View.GONE);
					mPhotoLLBrowse.setVisibility(View.GONE);
				} else if (tag.equals(DELETE)) {
					PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, R.string.fail_message);
					PromptManager.closeProgressDialog();
				} else if (tag.equals(COMMIT)) {
					PromptManager.closeProgressDialog();
					PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, R.string.fail_message);
				}
			}
		};

	}

	private void initView() {
		// Extras read here: "data" (PreviewInfo), "CanAdd", "type" (default TAG_DEFAULT) and an
		// optional "title" that falls back to the attachment name.
		info = (PreviewInfo) getIntent().getSerializableExtra("data");
		isCanEdit = getIntent().getExtras().getBoolean("CanAdd", false);
		photoType = getIntent().getExtras().getInt("type", TAG_DEFAULT);

		String t = getIntent().getExtras().getString("title");
		String title = StringUtil.isEmpty(t) ? info.getAttachmentName() : t;
		ToolBarUtil toolBarUtil = new ToolBarUtil(this);
		// Editable screens get back, left and right toolbar views. mTopBack, mTopCancel and
		// mTopSelect are assigned only here, so they stay null on read-only screens.
		if (isCanEdit) {
			toolBarUtil.setToolBar(title, R.drawable.generic_icon_back_click, this, "多选", this);
			mTopBack = toolBarUtil.getBack();
			mTopCancel = toolBarUtil.getLeft();
			mTopSelect = toolBarUtil.getRight();
			mTopCancel.setText("取消");
		} else {
			toolBarUtil.setToolBar(title, this);
		}

		// Patch screens prefix the title with 补件-; other screens get a question icon in the
		// toolbar.
		if (photoType == TAG_PATCH) {// 初始化补件标题
			toolBarUtil.getTitle().setText("补件-" + info.getAttachmentName());
		} else {
			toolBarUtil.setFollow(R.drawable.generic_icon_question_click, this);
		}
		mListView = (ListView) findViewById(R.id.photo_lv_list);
		mPhotoLLBrowse = (LinearLayout) findViewById(R.id.photo_ll_browse);
		mDelete = (TextView) findViewById(R.id.photo_tv_delete);
		mPhotograph = (TextView) findViewById(R.id.photo_tv_photograph);
		mUpload = (TextView) findViewById(R.id.photo_tv_upload);
		mCommit = (TextView) findViewById(R.id.photo_tv_commit);
		patch_photo = (ImageView) findViewById(R.id.patch_photo);
		mPatch = (RelativeLayout) findViewById(R.id.patch);
		mLoading = (TransitionLayout) findViewById(R.id.loading_empty);

	}

	private void initData() {
		userId = Preferences.getString(this, "UserInfo", "USERID", "");
		// Patch mode reads the notice from the extras before initPatch fills the panel from it.
		if (photoType == TAG_PATCH) {// 补件显示补件信息
			patchItem = (Patch.PatchItem) getIntent().getExtras().get("PatchItem");
			mPatch.setVisibility(View.VISIBLE);
			initPatch();
		} else {
			mPatch.setVisibility(View.GONE);
		}
		if (!isCanEdit) {
			mPhotoLLBrowse.setVisibility(View.GONE);
			patch_photo.setVisibility(View.GONE);
		} else {
			// Editable patch screens capture with patch_photo and finish with mCommit, so the
			// generic photograph button is hidden; other screens hide the commit button. Delete
			// appears only after entering selection mode.
			if (photoType == TAG_PATCH) {
				mDelete.setVisibility(View.GONE);
				mPhotograph.setVisibility(View.GONE);
			} else {
				mDelete.setVisibility(View.GONE);
				mCommit.setVisibility(View.GONE);
			}
		}
		adapter = new MaterialPhotographUploadDetailAdapter(this, datas);
		mListView.setAdapter(adapter);
		dao = new CreditDao(this);
		// Registered here and again in onStart. registerBroadCast unregisters first, so the
		// receiver ends up registered once.
		registerBroadCast();
		mLoading.showContent();
		getData();
	}

	private void registerBroadCast() {
		// Removing any earlier registration first keeps a single registration when both initData
		// and onStart call this during creation.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrevan.finaassistant.action.upload.speed");
		filter.addAction("com.fenrevan.finaassistant.action.upload.stop");
		filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
		filter.addAction("com.fenrevan.finaassistant.action.upload.nologin");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

	}

	private void initListener() {
		mLoading.setReloadListener(new TransitionLayout.ReloadListener() {

			@Override
			public void reload() {
				// Reload from the error view repeats the full server plus local load.
				getData();
			}
		});
		patch_photo.setOnClickListener(this);
		if (isCanEdit) {
			mDelete.setOnClickListener(this);
			mPhotograph.setOnClickListener(this);
			mTopCancel.setOnClickListener(this);
			mUpload.setOnClickListener(this);
			mCommit.setOnClickListener(this);
			// A long press enters selection mode with the pressed row already selected, but only
			// from browse mode and only on the current user's own photo. Returning true consumes
			// the press, so no click follows.
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (currentButtonState == MANY_SELECT
							&& userId.equals(MaterialPhotographUploadDetailActivity.this.datas.get(position).UploadPerson)) {
						toSelect(position);
					}
					return true;
				}
			});
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks past the end of photoDatas are ignored. In browse mode a click opens the
				// preview, with PhotoUtils.isCanButton cleared to block a second open. In
				// selection mode it toggles isSelect on the user's own photos only. Either way,
				// message 10 recopies the list to the adapter.
				if (position < photoDatas.size()) {
					Photo bean = photoDatas.get(position);
					if (currentButtonState == MANY_SELECT) {
						if (PhotoUtils.isCanButton) {// 防止用户多次连点进入相册
							PhotoUtils.isCanButton = false;
							// Editable screens use PreViewImage and read-only ones PreViewImage2;
							// both return with BROWSE_PHOTO, which reloads the list.
							if (isCanEdit) {
								PhotoUtils.PreViewImage(MaterialPhotographUploadDetailActivity.this, photoDatas, position, info, BROWSE_PHOTO, photoType);
							} else {
								PhotoUtils.PreViewImage2(MaterialPhotographUploadDetailActivity.this, photoDatas, position, info, BROWSE_PHOTO, photoType);
							}
						}
					} else {
						if (userId.equals(bean.UploadPerson)) {
							if (bean.isSelect) {
								bean.isSelect = false;
							} else {
								bean.isSelect = true;
							}
						}
					}
					mHandler.sendEmptyMessage(10);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_tv_upload:
			uploadPhoto();
			break;

		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.patch_photo:// 补件拍照
			// A non-empty "canTake" extra blocks capturing, and its text is shown in a dialog
			// instead. Patch capture goes through patchTakePhoto, other screens through takePhoto.
			String canTake2 = getIntent().getExtras().getString("canTake");
			if (StringUtil.isEmpty(canTake2)) {
				patchTakePhoto();
			} else {
				PromptManager.showKownDialog(this, canTake2, "我知道了");
			}
			break;
		case R.id.photo_tv_photograph:
			String canTake = getIntent().getExtras().getString("canTake");
			if (StringUtil.isEmpty(canTake)) {
				takePhoto();
			} else {
				PromptManager.showKownDialog(this, canTake, "我知道了");
			}
			break;
		case R.id.photo_tv_delete:
			deletePhoto();
			break;
		case R.id.photo_tv_commit:// 提交补件
			commitPatch();
			break;
		// The left toolbar text is the cancel button set up in initView; it returns to browse mode
		// and clears all selections.
		case R.id.toolbar_tv_left:
			initViewState(false);
			break;
		case R.id.toolbar_ll_title:
			// The help page opens only in browse mode and gets the sample image, ids and flags
			// from this screen's extras.
			if (currentButtonState == MANY_SELECT) {
				Intent intent = new Intent(this, AttachmentHelpActivity.class);
				AttachmentSampleImage attachmentSampleImage = (AttachmentSampleImage) getIntent().getExtras().getSerializable("AttachmentSampleImage");
				intent.putExtra("AttachmentSampleImage", attachmentSampleImage);
				intent.putExtra("CreditApplicationId", info.getCreditApplicationId());
				intent.putExtra("Attachmentclass", info.getAttachmentName());
				intent.putExtra("FundProductId", getIntent().getExtras().getString("FundProductId"));
				intent.putExtra("isApply", getIntent().getExtras().getBoolean("isApply", true));
				startActivity(intent);
			}
			break;
		case R.id.toolbar_tv_right:
			// The right toolbar button steps through the selection states; -1 means no row is
			// preselected.
			toSelect(-1);
			break;

		default:
			break;
		}
	}

	/**
	 * Called with -1 from the right toolbar button and with a row index from a long press.
	 * initViewState(true) clears every selection when coming from browse mode, and then the row is
	 * marked. Example: a long press on row 2 in browse mode sets the state to ALL_SELECT, clears
	 * all isSelect flags, then sets photoDatas[2].isSelect.
	 */
	private void toSelect(int position) {
		initViewState(true);
		if (position != -1) {
			photoDatas.get(position).isSelect = true;
		}
		mHandler.sendEmptyMessage(10);
	}

	/**
	 * True when at least one entry is not a server photo (imageType other than 2), meaning a local
	 * photo still waiting to upload. The upload button is enabled, and the patch commit disabled,
	 * on this result.
	 */
	private boolean isHaveNOUpload() {
		boolean isHaveNoUpload = false;
		for (int i = 0; i < photoDatas.size(); i++) {
			if (photoDatas.get(i).imageType != 2) {// 本地
				isHaveNoUpload = true;
			}
		}
		return isHaveNoUpload;

	}

	/**
	 * True when the user has anything to select: any local photo, or a server photo with their id
	 * as UploadPerson. It decides whether the multi-select button is greyed out.
	 */
	private boolean isHaveMyPhoto() {
		boolean isHaveMyPhoto = false;
		for (int i = 0; i < photoDatas.size(); i++) {
			if ((photoDatas.get(i).imageType == 2 && photoDatas.get(i).UploadPerson.equals(userId)) || photoDatas.get(i).imageType != 2) {
				isHaveMyPhoto = true;
			}
		}
		return isHaveMyPhoto;
	}

	/**
	 * With true it advances the state: MANY_SELECT goes to ALL_SELECT (back swapped for cancel,
	 * delete shown, capture or commit hidden), ALL_SELECT goes to ALL_NOT_SELECT, and
	 * ALL_NOT_SELECT goes back to ALL_SELECT. With false it returns to MANY_SELECT, restores the
	 * buttons, recomputes whether upload is enabled and recopies the list.
	 */
	private void initViewState(boolean isSelect) {
		if (isSelect) {
			if (photoType == TAG_PATCH) {// 选择模式下隐藏补件信息
				mPatch.setVisibility(View.GONE);
			}
			if (currentButtonState == ALL_NOT_SELECT) {
				mTopSelect.setText("全选");
				currentButtonState = ALL_SELECT;
			} else if (currentButtonState == ALL_SELECT) {
				mTopSelect.setText("全不选");
				currentButtonState = ALL_NOT_SELECT;
			} else if (currentButtonState == MANY_SELECT) {
				mTopSelect.setText("全选");
				currentButtonState = ALL_SELECT;
				mTopBack.setVisibility(View.GONE);
				mTopCancel.setVisibility(View.VISIBLE);
				if (photoType == TAG_PATCH) {
					mCommit.setVisibility(View.GONE);
				} else {
					mPhotograph.setVisibility(View.GONE);
				}
				mDelete.setVisibility(View.VISIBLE);
			}
		} else {
			mTopSelect.setText("多选");
			currentButtonState = MANY_SELECT;
			mTopBack.setVisibility(View.VISIBLE);
			mTopCancel.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			if (photoType == TAG_PATCH) {// 补件显示补件信息和提交按钮
				mPatch.setVisibility(View.VISIBLE);// 补件
				mCommit.setVisibility(View.VISIBLE);
			} else {
				mPhotograph.setVisibility(View.VISIBLE);
			}
			if (!isHaveNOUpload()) {// 没有未上传的照片 将按钮设置为不可点击
				mUpload.setEnabled(false);
			} else {
				mUpload.setEnabled(true);
			}
			datas.clear();
			datas.addAll(photoDatas);
			adapter.notifyDataSetChanged();
		}
		// The label names the next action, so ALL_NOT_SELECT (label 全不选) marks every photo and the
		// other states clear them. Example: two taps on the right button from browse mode leave
		// all photos selected, including other users' server photos, which the delete path skips.
		for (int i = 0; i < photoDatas.size(); i++) {
			Photo bean = photoDatas.get(i);
			if (currentButtonState == ALL_SELECT || currentButtonState == MANY_SELECT) {
				bean.isSelect = false;
			} else if (currentButtonState == ALL_NOT_SELECT) {
				bean.isSelect = true;
			}
		}
	}

	/**
	 * Accessors for other classes that need the selection state, the edit flag, the user id and
	 * the toolbar buttons; setCurrentSelectState changes the state without touching labels or
	 * selections.
	 */
	public int getCurrentSelectState() {
		return currentButtonState;
	}

	public void setCurrentSelectState(int state) {
		this.currentButtonState = state;
	}

	public boolean getCanAdd() {
		return isCanEdit;
	}

	public String getUserId_2() {
		return userId;
	}

	public TextView getmTopSelect() {
		return mTopSelect;
	}

	public TextView getmDelete() {
		return mDelete;
	}

	public TextView getmUpload() {
		return mUpload;
	}

	/**
	 * Opens the image picker in multi-pick mode; the chosen paths come back in onActivityResult
	 * under CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private void takePhoto() {
		Intent intent = new Intent(this, ChoiceImageMainActivity.class);
		intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	private void patchTakePhoto() {
		// ReattachType 1 is shown as 覆盖 in the patch panel. In that mode capture allows one image,
		// and it is refused while any local photo is still unuploaded. Other reattach types, or a
		// null patch item, allow multi-pick.
		if (patchItem != null && patchItem.ReattachType == 1) {// 补件类型为覆盖
			if (photoDatas != null && photoDatas.size() > 0 && isHaveNOUpload()) {// 有照片且有未上传的照片
				PromptManager.showKownDialog(this, "该补件有未上传的图片，不能拍照", "我知道了");
			} else {
				Intent intent = new Intent(this, ChoiceImageMainActivity.class);
				intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_SINGLE);
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		} else {
			Intent intent = new Intent(this, ChoiceImageMainActivity.class);
			intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are saved; a cancelled pick or an empty path list does nothing.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> urls = data.getExtras().getStringArrayList("ChoiceImageMainActivity.ResultData");
			if (urls != null && urls.size() > 0) {
				savePicture(urls);
			}
		} else if (requestCode == BROWSE_PHOTO) {// 预览页面回调
			setResult(Activity.RESULT_OK);
			getData();
		} else if (requestCode == UPLOAD_ALL && resultCode == RESULT_OK) {
			initViewState(false);
			setResult(Activity.RESULT_OK);
			getData();
		}
	}

	/**
	 * Turns each picked path into a local database row and a list entry; paths whose file does not
	 * exist are skipped.
	 */
	private void savePicture(ArrayList<String> urls) {
		for (int i = 0; i < urls.size(); i++) {
			File file = new File(urls.get(i));
			if (file.exists()) {
				// File size in bytes as text; it is stored as Photosize and feeds the hash below.
				String photoBytes = java.lang.Long.toString(file.length());
				String latitude = Preferences.getString(this, "Location", "Latitude", "");
				String longitude = Preferences.getString(this, "Location", "Longitude", "");
				String radius = Preferences.getString(this, "Location", "Radius", "");
				String addr = Preferences.getString(this, "Location", "Addr", "");
				// The hash input joins size, longitude and latitude with "|". For example, a
				// 204800-byte file at longitude 121.5 and latitude 31.2 gives "204800|121.5|31.2".
				// Location values come from preferences and are empty strings if none were stored.
				String photoMD5 = CharUtil.makeMD5(photoBytes + "|" + longitude + "|" + latitude);
				Credit photo = new Credit();
				photo.attachmentclass = info.getAttachmentName();
				photo.attachmenttype = info.getAttachmentType();
				photo.ApplyProductName = info.getApplyProductName();// 产品名称

				photo.PhotoName = file.getName();
				photo.PhotoLatitude = latitude;
				photo.PhotoLongitude = longitude;
				photo.PhotoRadius = radius;
				photo.PhotoAddress = addr;
				photo.filePath = file.getAbsolutePath();
				photo.PhotoTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				photo.Photosize = photoBytes;
				photo.PhotoMd5Hash = photoMD5;
				photo.CurrentuserId = userId;
				// isuploaded "0" marks the row as pending; getLocalPhoto later queries rows with
				// this value.
				photo.isuploaded = "0";
				// Each type stores the ids that its queries filter on. For mortgage and default
				// photos, isArchives "true" stores the customer id in creditapplicationid and
				// "false" stores the application id. Default also accepts "0", which adds
				// contractConfigId. Any other isArchives value leaves creditapplicationid unset.
				switch (photoType) {
				case TAG_MOTEGAGE:
					photo.MortgageId = info.CreditMortgageId;
					if ("true".equals(info.isArchives)) {
						photo.creditapplicationid = info.getCustomerPersonInfoId();
						photo.isArchives = "true";
					} else if ("false".equals(info.isArchives)) {
						photo.creditapplicationid = info.getCreditApplicationId();
						photo.isArchives = "false";
					}
					break;
				case TAG_PATCH:
					photo.creditapplicationid = info.getCreditApplicationId();
					photo.isArchives = "false";
					// Patch rows carry the notice id and the reattach type (as text), which
					// queryPatch filters on.
					photo.ReattachNoticeId = patchItem.CreditApplicationAttachmentReattachNoticeId;
					photo.ReattachType = patchItem.ReattachType + "";

					break;
				case TAG_DEFAULT:
					if ("true".equals(info.isArchives)) {
						photo.creditapplicationid = info.getCustomerPersonInfoId();
						photo.isArchives = "true";
					} else if ("false".equals(info.isArchives)) {
						photo.creditapplicationid = info.getCreditApplicationId();
						photo.isArchives = "false";
					}
					else if("0".equals(info.isArchives)){
						photo.creditapplicationid = info.getCreditApplicationId();
						photo.isArchives = "0";
						photo.contractConfigId=info.contractConfigId;
					}
					break;
				case TAG_SIGNIN:
					photo.creditapplicationid = info.getCreditApplicationId();
					photo.isArchives = "false";
					break;
				default:
					break;
				}
				// dao.add returns the new row id or -1. Only stored rows are added to photoDatas,
				// keyed by that id, so deletes and uploads can find the row again.
				long inserId = dao.add(photo);
				if (inserId != -1) {
					addPhoto(inserId, photo);
				}
			}

		}
		// One refresh follows the whole batch, and setResult tells the caller something changed.
		mHandler.sendEmptyMessage(0);
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Builds a local list entry (imageType 1) for a newly stored row. Its id is the row id as
	 * text, which sendDeleteMessage and the upload code parse back with Integer.parseInt.
	 */
	private void addPhoto(long id, Credit credit) {
		Photo photo = new Photo();
		photo.id = "" + id;
		photo.photoName = PhotoUtils.detailName(credit.filePath);
		photo.imageType = 1;
		photo.RawURL = credit.filePath;
		photo.phtotoTime = credit.PhotoTime;
		photo.longitude = credit.PhotoLongitude;
		photo.latitude = credit.PhotoLatitude;
		photo.PhotoBytes = credit.Photosize;
		photo.PhotoAddress = credit.PhotoAddress;
		photo.UploadPerson = userId;
		photoDatas.add(photo);
	}

	/**
	 * Starts a reload unless the loading view is already visible, which keeps reloads from
	 * overlapping. photoDatas is emptied first, and onResponse refills it. A TAG_DEFAULT screen
	 * whose isArchives is not "true", "false" or "0" sends no request.
	 */
	private void getData() {
		Log.i("111", "loading1");
		if (mLoading.getLoading().getVisibility() != View.VISIBLE) {
			Log.i("111", "loading");
			mLoading.showLoading();
			photoDatas.clear();
			switch (photoType) {
			case TAG_MOTEGAGE:
				String extObjextType;
				// Attachment type "7" maps to extObjextType "1", and any other type to "2".
				// isArchives "true" picks the customer id; anything else picks the application id.
				if (info.getAttachmentType().equals("7")) {// 角色
					extObjextType = "1"; // 主人
				} else {
					extObjextType = "2"; // 共有人
				}
				boolean isCustomer = info.isArchives.equals("true") ? true : false;
				String uri1 = ConstantValues.uri.GetServerData(isCustomer ? info.getCustomerPersonInfoId() : info.getCreditApplicationId(), info.CreditMortgageId, isCustomer,
						extObjextType, info.getAttachmentName());
				okHttp.get(uri1, GET_DATA, okStringCallBack);
				break;
			case TAG_PATCH:
				okHttp.get(ConstantValues.uri.GETPATCHUPLOAD + patchItem.CreditApplicationAttachmentReattachNoticeId, GET_DATA, okStringCallBack);
				break;
			case TAG_DEFAULT:
				if ("true".equals(info.isArchives)) {
					okHttp.get(ConstantValues.uri.ARCHIVES_ATTACHMENT + "?CustomerPersonInfoId=" + info.getCustomerPersonInfoId() + "&AttachmentClass="
							+ info.getAttachmentName(), GET_DATA, okStringCallBack);
				} else if ("false".equals(info.isArchives)) {
					okHttp.get(ConstantValues.uri.ARCHIVES_ATTACHMENT + "?CreditApplicationId=" + info.getCreditApplicationId() + "&AttachmentClass="
							+ info.getAttachmentName(), GET_DATA, okStringCallBack);
				}else if("0".equals(info.isArchives)){
					okHttp.get(ConstantValues.uri.ARCHIVES_ATTACHMENT + "?CreditApplicationId=" + info.getCreditApplicationId() + "&AttachmentType="
							+ info.getAttachmentType()+"&FundProductContractNameConfigId="+info.contractConfigId, GET_DATA, okStringCallBack);
				}
				break;
			case TAG_SIGNIN:
				okHttp.get(ConstantValues.uri.ARCHIVES_ATTACHMENT + "?CreditApplicationId=" + info.getCreditApplicationId() + "&AttachmentType="
						+ info.getAttachmentType(), GET_DATA, okStringCallBack);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Converts server attachments into list entries with imageType 2. Walking backwards and
	 * inserting at index 0 keeps server order at the front: [A, B, C] adds C, then B before it,
	 * then A, giving A, B, C. Times have "T" replaced by a space, and empty times become one
	 * space.
	 */
	private void setServicePhoto(List<AttachmentCell> attachments) {
		if (attachments == null || attachments.size() == 0) {
			return;
		}
		for (int i = attachments.size() - 1; i >= 0; i--) {
			AttachmentCell attach = attachments.get(i);
			Photo photo = new Photo();
			photo.id = attach.getCreditApplicationAttachmentId();
			photo.imageType = 2;
			photo.RawURL = attach.getRawURL();
			photo.PhotoBytes = "" + attach.getPhotoBytes();
			photo.PhotoAddress = attach.getPhotoAddress();
			photo.longitude = attach.getPhotoLongitude();
			photo.latitude = attach.getPhotoLatitude();
			photo.photoName = attach.getRawFileName();
			photo.phtotoTime = StringUtil.isEmpty(attach.getPhotoTime()) ? " " : attach.getPhotoTime().replace("T", " ");
			photo.ThumbnailURL = attach.getThumbnailURL();
			photo.UploadPerson = attach.getUploadPerson();
			photoDatas.add(0, photo);
		}
	}

	/**
	 * Same conversion for mortgage photos; FileUrl is used as both the raw and the thumbnail URL.
	 */
	private void setServicePhoto(CarPhoto[] cars) {

		if (cars == null || cars.length == 0) {
			return;
		}

		for (int i = cars.length - 1; i >= 0; i--) {
			CarPhoto attach = cars[i];
			Photo photo = new Photo();
			photo.id = attach.CreditApplicationAttachmentId;
			photo.imageType = 2;
			photo.RawURL = attach.FileUrl;
			photo.PhotoBytes = attach.PhotoBytes;
			photo.PhotoAddress = attach.PhotoAddress;
			photo.longitude = attach.PhotoLongitude;
			photo.latitude = attach.PhotoLatitude;
			photo.photoName = attach.RawFileName;
			photo.phtotoTime = StringUtil.isEmpty(attach.PhotoTime) ? " " : attach.PhotoTime.replace("T", " ");
			photo.ThumbnailURL = attach.FileUrl;
			photo.UploadPerson = attach.UploadPerson;
			photoDatas.add(0, photo);
		}
	}

	/**
	 * Same conversion for patch uploads, keeping only entries whose AttachmentClass equals this
	 * screen's attachment name.
	 */
	private void setPatchPhoto(PatchUpload[] pu) {
		if (pu == null || pu.length == 0) {
			return;
		}
		for (int i = pu.length - 1; i >= 0; i--) {
			if (pu[i].AttachmentClass.equals(info.getAttachmentName())) {
				PatchUpload attach = pu[i];
				Photo photo = new Photo();
				photo.id = attach.CreditApplicationAttachmentId;
				photo.imageType = 2;
				photo.RawURL = attach.FileUrl;
				photo.PhotoBytes = attach.PhotoBytes;
				photo.PhotoAddress = attach.PhotoAddress;
				photo.longitude = attach.PhotoLongitude;
				photo.latitude = attach.PhotoLatitude;
				photo.photoName = attach.RawFileName;
				photo.phtotoTime = StringUtil.isEmpty(attach.PhotoTime) ? " " : attach.PhotoTime.replace("T", " ");
				photo.ThumbnailURL = attach.FileUrl;
				photo.UploadPerson = attach.UploadPerson;
				photoDatas.add(0, photo);
			}
		}
	}

	/**
	 * Receives upload broadcasts only while registered, that is between onStart and onStop.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On finish, the uploaded file and its database row (the "id" extra, -1 if absent) are
			// removed if the file still exists. The shared uploading flag is cleared once
			// UploadService has no queued work or has stopped, and the list is reloaded.
			if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
				MaterialPhotographUploadDetailActivity.this.setResult(Activity.RESULT_OK);
				PromptManager.closeProgressDialog();
				PromptManager.showToast(MaterialPhotographUploadDetailActivity.this, "上传成功");
				String path = intent.getStringExtra("filePath");
				File file = new File(path);
				if (file != null && file.exists()) {
					FileUtils.deleteFile(path);
					dao.delete(intent.getLongExtra("id", -1L));
				}
				if (UploadService.uploadList == null || UploadService.uploadList.size() <= 0 || UploadService.isStop()) {// 队列里没有任务
					UploadService.isUploading = false;
				}
				getData();
			} else if ("com.fenrevan.finaassistant.action.upload.stop".equals(action)) {
				// Clearing the flag on stop lets upLoadSingle start a new upload.
				UploadService.isUploading = false;
			} else if ("com.fenrevan.finaassistant.action.upload.nologin".equals(action)) {
				// A login failure during upload hands the json extra to onLogin.
				String json = intent.getStringExtra("json");
				onLogin(json);
			}
		}
	};

	/**
	 * 从本地取本地存储的照片
	 */

	public void getLocalPhoto() {
		// Database reads run on a new thread, and status "0" selects pending rows. The contract
		// case (isArchives "0") queries by contract config id without the user id.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Credit> temp = null;
				switch (photoType) {
				case TAG_MOTEGAGE:
					temp = dao.queryMortgage(info.getCreditApplicationId(), info.CreditMortgageId, info.getAttachmentType(), info.getAttachmentName(), "0",
							userId);
					break;
				case TAG_PATCH:
					temp = dao.queryPatch(info.getCreditApplicationId(), patchItem.CreditApplicationAttachmentReattachNoticeId, info.getAttachmentType(),
							info.getAttachmentName(), "0", userId);
					break;
				case TAG_DEFAULT:
					if ("true".equals(info.isArchives)) {
						temp = dao.queryAttachment(info.getCustomerPersonInfoId(), info.getAttachmentType(), info.getAttachmentName(), "0", "true",
								userId);
					} else if ("0".equals(info.isArchives)){//签约不传 isAttachment
						temp = dao.queryContract(info.getCreditApplicationId(), info.getContractConfigId(), info.getAttachmentType(), info.getAttachmentName(), "0");
					}else {
						temp = dao.queryAttachment(info.getCreditApplicationId(), info.getAttachmentType(), info.getAttachmentName(), "0", "false", userId);
					}
					break;
				case TAG_SIGNIN:
					temp = dao.queryAttachment(info.getCreditApplicationId(), info.getAttachmentType(), info.getAttachmentName(), "0", "false", userId);
					break;
				default:
					break;
				}

				// On a read-only patch screen, pending rows are purged: each row's database entry
				// and its file are deleted, and the list ends empty.
				if (photoType == TAG_PATCH && temp != null && temp.size() > 0 && !isCanEdit) {// 不可编辑的补件 删除本地照片
					// i-- then i++ leaves i at 0, so each pass takes the head of the list and
					// removes it until the list is empty.
					for (int i = 0; temp.size() > 0; i--, i++) {
						Credit tablEphoto = temp.get(i);
						dao.delete(tablEphoto.id.intValue());
						File file = new File(tablEphoto.filePath);
						if (file != null && file.exists()) {
							file.delete();
						}
						temp.remove(i);
					}
				}
				Log.i("111", "size : " + temp.size());
				// setLocalPhoto posts its addAll before getFaliPhoto starts, so on the main queue
				// the local entries land before the failed ones, and setFailPhoto's refresh
				// message comes after both.
				setLocalPhoto(temp);
				getFaliPhoto();
			}
		}).start();
	}

	/**
	 * 传递本地存储照片显示
	 * 
	 * @param bean
	 */
	private void setLocalPhoto(List<Credit> bean) {
		// Entries are built off the main thread and appended to photoDatas only inside the posted
		// Runnable, so the list itself changes on the main thread.
		final List<Photo> local = new ArrayList<Photo>();
		for (Credit credit : bean) {
			Photo photo = new Photo();
			photo.id = "" + credit.id;
			photo.imageType = 1;
			photo.RawURL = credit.filePath;
			photo.photoName = PhotoUtils.detailName(credit.filePath);
			photo.phtotoTime = credit.PhotoTime;
			photo.longitude = credit.PhotoLongitude;
			photo.latitude = credit.PhotoLatitude;
			photo.PhotoAddress = credit.PhotoAddress;
			photo.PhotoBytes = credit.Photosize;
			photo.UploadPerson = userId;
			local.add(photo);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				photoDatas.addAll(local);
			}
		});
	}

	/**
	 * 获取本地存储上传上服务器失败的照片
	 */
	public void getFaliPhoto() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Status "2" selects rows listed as failed uploads. Any type other than mortgage
				// or patch follows the isArchives branches.
				List<Credit> temp;
				if (photoType == TAG_MOTEGAGE) {
					temp = dao.queryMortgage(info.getCreditApplicationId(), info.CreditMortgageId, info.getAttachmentType(), info.getAttachmentName(), "2",
							userId);
				} else if (photoType == TAG_PATCH) {
					temp = dao.queryPatch(info.getCreditApplicationId(), patchItem.CreditApplicationAttachmentReattachNoticeId, info.getAttachmentType(),
							info.getAttachmentName(), "2", userId);
				} else {
					if ("true".equals(info.isArchives)) {
						temp = dao.queryAttachment(info.getCustomerPersonInfoId(), info.getAttachmentType(), info.getAttachmentName(), "2", "true",
								userId);
					} else if ("0".equals(info.isArchives)){//签约不传 isAttachment
						temp = dao.queryContract(info.getCreditApplicationId(), info.getContractConfigId(), info.getAttachmentType(), info.getAttachmentName(), "2");
					}else {
						temp = dao.queryAttachment(info.getCreditApplicationId(), info.getAttachmentType(), info.getAttachmentName(), "2", "false", userId);
					}
				}
				setFailPhoto(temp);

			}
		}).start();
	}

	/**
	 * 显示失败的照片
	 * 
	 * @param bean
	 */
	private void setFailPhoto(List<Credit> bean) {
		// Built the same way as setLocalPhoto, but from rows with status "2".
		final List<Photo> failed = new ArrayList<Photo>();
		for (Credit credit : bean) {
			Photo photo = new Photo();
			photo.id = "" + credit.id;
			photo.imageType = 1;
			photo.RawURL = credit.filePath;
			photo.photoName = PhotoUtils.detailName(credit.filePath);
			photo.phtotoTime = credit.PhotoTime;
			photo.longitude = credit.PhotoLongitude;
			photo.latitude = credit.PhotoLatitude;
			photo.PhotoAddress = credit.PhotoAddress;
			photo.PhotoBytes = credit.Photosize;
			photo.UploadPerson = userId;
			failed.add(photo);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				photoDatas.addAll(failed);
			}
		});
		// Sent after the post above, so handler case 0 runs once both local and failed entries are
		// in photoDatas.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Main-thread refresher. Message 0 recomputes every button from photoDatas and copies it into
	 * the adapter list; message 10 only recopies. Worker threads and callbacks trigger it with
	 * sendEmptyMessage.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For a non-empty list, the commit button needs every photo to be on the server,
				// upload needs at least one local photo, and multi-select is enabled only if
				// isHaveMyPhoto finds something the user can select.
				if (photoDatas != null && photoDatas.size() > 0) {
					mUpload.setEnabled(true);
					mLoading.showContent();

					if (photoType == TAG_PATCH) {// 补件 控制提交按钮的可用
						if (isHaveNOUpload()) {// 有未上传的图片不能提交补件
							mCommit.setEnabled(false);
						} else {
							mCommit.setEnabled(true);
						}
					}

					if (isCanEdit) {
						mPhotoLLBrowse.setVisibility(View.VISIBLE);
						mTopSelect.setVisibility(View.VISIBLE);
						mTopSelect.setEnabled(true);// 多选可以用
						mTopSelect.setTextColor(Color.parseColor("#1a1a1a"));// 避免再次刷新多选按钮颜色改变
					} else {
						mPhotoLLBrowse.setVisibility(View.GONE);
					}

					if (!isHaveNOUpload()) {// 没有未上传的照片 将上传按钮设置为不可点击
						mUpload.setEnabled(false);
					} else {
						mUpload.setEnabled(true);
					}
					if (isCanEdit) {
						if (!isHaveMyPhoto()) {// 没我的照片 将多选按钮 设置不可点击状态
							mTopSelect.setEnabled(false);
							mTopSelect.setTextColor(Color.parseColor("#cccccc"));
						} else {
							mTopSelect.setEnabled(true);
							mTopSelect.setTextColor(Color.parseColor("#1a1a1a"));
						}
					}

				} else {
					// Empty list: the empty view names the attachment. Editable screens keep the
					// browse bar so a photo can still be taken, with multi-select greyed.
					mLoading.showEmpty("暂无" + info.getAttachmentName() + "照片");
					mUpload.setEnabled(false);
					if (photoType == TAG_PATCH) {
						mCommit.setEnabled(false);
					}
					if (!isCanEdit) {
						mPhotoLLBrowse.setVisibility(View.GONE);
					} else {
						mTopSelect.setEnabled(false);
						mTopSelect.setTextColor(Color.parseColor("#cccccc"));
						mPhotoLLBrowse.setVisibility(View.VISIBLE);
					}
				}
				datas.clear();
				datas.addAll(photoDatas);
				adapter.notifyDataSetChanged();
				// Closes any progress dialog left open by the delete or capture flows.
				PromptManager.closeProgressDialog();
				break;
			case 10:
				datas.clear();
				datas.addAll(photoDatas);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Counts the selected photos the user may delete: every selected local photo and selected
	 * server photos they uploaded. Other users' selected server photos are left out, so the dialog
	 * count matches what will be removed.
	 */
	public void deletePhoto() {
		int count = 0;
		for (int i = 0; i < photoDatas.size(); i++) {
			if (photoDatas.get(i).isSelect == true) {
				if (!(photoDatas.get(i).imageType == 2 && !userId.equals(photoDatas.get(i).UploadPerson))) {
					count++;
				}
			}
		}
		if (count > 0) {
			showDeleteDialog(count);
		} else {
			PromptManager.showKownDialog(this, "请先选择要删除的照片", "我知道了");
		}
	}

	private void showDeleteDialog(int count) {
		String msg = "您确定要删除这" + count + "张照片吗？";
		PromptManager.showSureDialog(this, msg, "确定", "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PromptManager.showProgressDialog(MaterialPhotographUploadDetailActivity.this, null, "删除中...");
				dialog.dismiss();
				// Mortgage and patch endpoints take a JSON array of ids, for example ["a1","b2"].
				// The others take a comma list built with a trailing comma that substring drops:
				// "a1,b2," becomes "a1,b2". With no server ids selected, only local photos are
				// deleted, through deleteMaterail.
				if (photoType == TAG_MOTEGAGE || photoType == TAG_PATCH) {// 抵押 补件有批量删除接口
																			// 但是这个要传数组id
					JSONArray array = new JSONArray();
					for (int i = 0; i < photoDatas.size(); i++) {
						if (photoDatas.get(i).isSelect == true) {
							if (photoDatas.get(i).imageType == 2 && userId.equals(photoDatas.get(i).UploadPerson)) {
								array.put(photoDatas.get(i).id);
							}

						}
					}
					if (array.length() > 0) {
						deleteServer(array.toString());
					} else {
						deleteMaterail();
					}
				} else {
					String params = "";
					for (int i = 0; i < photoDatas.size(); i++) {
						if (photoDatas.get(i).isSelect == true) {
							if (photoDatas.get(i).imageType == 2 && userId.equals(photoDatas.get(i).UploadPerson)) {
								params += photoDatas.get(i).id + ",";
							}

						}
					}
					if (StringUtil.isNotEmpty(params)) {
						params = params.substring(0, params.length() - 1);
						deleteServer(params);
					} else {
						deleteMaterail();
					}
				}

			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {// 取消删除
				dialog.dismiss();
			}
		});
	}

	/**
	 * Single-photo delete for other classes. Server photos go through deleteServer and the DELETE
	 * reply; local photos are removed at once by sendDeleteMessage.
	 */
	public void showDeleteSingleDialog(final Photo data) {
		String msg = "您确定要删除这1张照片吗？";
		PromptManager.showSureDialog(this, msg, "确定", "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PromptManager.showProgressDialog(MaterialPhotographUploadDetailActivity.this, null, "删除中...");
				dialog.dismiss();
				if (data.imageType == 2) {// 线上删除
					if (photoType == TAG_MOTEGAGE || photoType == TAG_PATCH) {// 抵押 补件有批量删除接口
																				// 但是这个要传数组id
						JSONArray array = new JSONArray();
						array.put(data.id);
						deleteServer(array.toString());
					} else {
						deleteServer(data.id);
					}

				} else {
					sendDeleteMessage(data);
					PromptManager.closeProgressDialog();
					setResult(Activity.RESULT_OK);
				}

			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {// 取消删除
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除服务器照片
	 * 
	 * @param params
	 */
	public void deleteServer(String params) {
		// Picks the delete endpoint by photoType. Mortgage and patch send a JSON body; the others
		// append the ids to the URL, using the contract endpoint when a default screen has
		// isArchives "0". The reply is handled in the callback's DELETE branch.
		if (photoType == TAG_MOTEGAGE) {
			okHttp.postJson(ConstantValues.uri.DELETEMORTGAGEPHOTO, params, DELETE, okStringCallBack);
		} else if (photoType == TAG_SIGNIN) {
			okHttp.post(ConstantValues.uri.DELETEMETLS + params, null, DELETE, okStringCallBack);
		} else if (photoType == TAG_PATCH) {
			okHttp.postJson(ConstantValues.uri.DELETEPATCHUPLOAD, params, DELETE, okStringCallBack);
		} else if (photoType == TAG_DEFAULT) {
			if("0".equals(info.isArchives)){//签约删除图片 isArchives为0
				okHttp.post(ConstantValues.uri.DELETECONTRACT + params, null, DELETE, okStringCallBack);
			}else {
				okHttp.post(ConstantValues.uri.DELETEMETLS + params, null, DELETE, okStringCallBack);
			}
			
		}
	}

	/**
	 * 删除完线上照片 删除线下照片
	 */
	private void deleteMaterail() {
		// Removes every selected local photo of the user. sendDeleteMessage takes the entry out of
		// photoDatas and shifts later ones down, so i-- makes the loop check the same index again.
		// Example: selected local photos at 2 and 3; removing 2 moves the other to 2, and i
		// returns to 2.
		for (int i = 0; i < photoDatas.size(); i++) {
			Photo photo = photoDatas.get(i);
			if (photoDatas.get(i).isSelect == true && photoDatas.get(i).imageType == 1 && userId.equals(photoDatas.get(i).UploadPerson)) {
				sendDeleteMessage(photo);
				i--;
			}
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Deletes the database row (the id is parsed as an int, which fits local entries), then the
	 * file and the list entry, then refreshes and marks the result as changed.
	 */
	public void sendDeleteMessage(Photo photo) {
		dao.delete(Integer.parseInt(photo.id));
		FileUtils.deleteFile(photo.RawURL);
		photoDatas.remove(photo);
		mHandler.sendEmptyMessage(0);
		setResult(Activity.RESULT_OK);
	}

	/**
	 * 上传单个
	 * 
	 * @param data
	 */
	public void upLoadSingle(final Photo data) {

		// Uploads one local photo with UploadTask. It proceeds only when online, when
		// UploadService.isUploading is false and when UploadService.isStop() is true; offline
		// shows the failure toast, and a busy uploader returns silently. If the row's file is
		// gone, the flag and dialog are reset. Completion arrives as the finish broadcast.
		if (Network.isConnected(this)) {
			if (!UploadService.isUploading) {
				if (UploadService.isStop()) {// 根据标志位判断是否有正在执行的线程
					UploadService.isUploading = true;// 设置状态 为正在上传
					PromptManager.showProgressNoCancleDialog(this, "", "文件上传中...");
					// 判断是否是合法的图片路径, 只上传本地照片
					UploadPhoto queryAttachemt = dao.queryPhotoById(Integer.parseInt(data.id), userId);

					if (queryAttachemt != null && StringUtil.isNotEmpty(queryAttachemt.getFilePath()) && new File(queryAttachemt.getFilePath()) != null
							&& new File(queryAttachemt.getFilePath()).exists()) {
						queryAttachemt.setMyFile(new File(queryAttachemt.getFilePath()));
						UploadTask uploadTask = new UploadTask(this, queryAttachemt);
						uploadTask.start();
					} else {
						UploadService.isUploading = false;
						PromptManager.closeProgressDialog();
					}
				}
			}
		} else {
			PromptManager.showToast(this, R.string.fail_message);
		}
	}

	/**
	 * 多图上传
	 */
	private void uploadPhoto() {
		// Wi-Fi starts the batch upload directly, mobile data asks first, and no connection shows
		// the failure toast. The list screen returns under UPLOAD_ALL.
		if (Network.isConnected(this) && Network.isWifiAvailable(this)) {
			Intent upload = new Intent(this, MaterialPhotographUploadListActivity.class);
			upload.putExtra("data", info);
			upload.putExtra("uploadType", MaterialPhotographUploadListActivity.APPLY_MANY_UPLOAD);
			upload.putExtra("upLoadDatas", getUploadDate());
			startActivityForResult(upload, UPLOAD_ALL);
		} else if (Network.isConnected(this) && !Network.isWifiAvailable(this)) {
			PromptManager.showSureDialog(this, "在当前网络环境中上传会耗费大量流量，建议在Wifi环境中上传", "继续上传", "等待Wifi上传", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent upload = new Intent(MaterialPhotographUploadDetailActivity.this, MaterialPhotographUploadListActivity.class);
					upload.putExtra("data", info);
					upload.putExtra("uploadType", MaterialPhotographUploadListActivity.APPLY_MANY_UPLOAD);
					upload.putExtra("upLoadDatas", getUploadDate());
					startActivityForResult(upload, UPLOAD_ALL);
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		} else {
			PromptManager.showToast(this, R.string.fail_message);
		}
	}

	/**
	 * Collects database rows for the local photos to upload: all of them in browse mode, only the
	 * selected ones in selection mode. Server photos are never included.
	 */
	private ArrayList<UploadPhoto> getUploadDate() {
		ArrayList<UploadPhoto> uploadDatas = new ArrayList<UploadPhoto>();
		Log.i("111", "本地 : " + photoDatas.size());
		for (int i = 0; i < photoDatas.size(); i++) {
			Photo photo = photoDatas.get(i);
			Log.i("111", "本地 t: " + photo.imageType);
			if (photo.imageType == 1) {// 本地
				Log.i("111", "本地");
				if (currentButtonState == MANY_SELECT || photo.isSelect) {// 非选择模式下上传全部本地照片
					Log.i("111", "多选或选中position : " + i);
					Log.i("111", "多选或选中 : " + photo.id);
					UploadPhoto uploadParamsInfo = dao.queryPhotoById(Integer.parseInt(photo.id), userId);
					uploadDatas.add(uploadParamsInfo);
				}
			}
		}
		return uploadDatas;
	}

	/** 提交补件 */
	private void commitPatch() {
		// Submits the reattachment for this notice; the callback's COMMIT branch handles the
		// reply. Handler message 0 enables this button only when no local photo is pending.
		PromptManager.showProgressDialog(this, null, "提交中...");
		okHttp.post(ConstantValues.uri.COMMITPATCHUPLOAD + patchItem.CreditApplicationAttachmentReattachNoticeId, null, COMMIT, okStringCallBack);
	}

	/**
	 * Fills the patch panel. ReattachType 1 shows 覆盖 and any other value 新增. CreateDateTime is
	 * reformatted from yyyy-MM-dd'T'HH:mm:ss to yyyy-MM-dd HH:mm, and an empty comment leaves only
	 * the label.
	 */
	private void initPatch() {
		TextView patch_name = (TextView) findViewById(R.id.patch_name);
		TextView patch_type = (TextView) findViewById(R.id.patch_type);
		TextView patch_time = (TextView) findViewById(R.id.patch_time);
		TextView patch_explain = (TextView) findViewById(R.id.patch_explain);
		patch_name.setText(patchItem.AttachmentClass);
		patch_type.setText(patchItem.ReattachType == 1 ? "补件方式：覆盖" : "补件方式：新增");
		patch_time.setText("创建时间：" + DateUtil.format(patchItem.CreateDateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
		patch_explain.setText(StringUtil.isEmpty(patchItem.Comment) ? "补件说明：" : "补件说明：" + patchItem.Comment);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registers after onStop removed the receiver; broadcasts sent while the screen was
		// stopped are not received.
		registerBroadCast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering here limits upload broadcasts to the visible screen; onDestroy unregisters
		// once more.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

}
