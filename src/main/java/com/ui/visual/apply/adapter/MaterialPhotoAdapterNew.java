/*
 * Binds a list of Photo entries to rows that show a thumbnail, name, address, time and size. It
 * also wires each row's delete, click and long-press actions back to the owning
 * MaterialPhotoActivityNew. getView reads the activity's public flags (isEdit, isPatch, isPreview,
 * userId, curIndex) on every bind, so the activity must set them before it refreshes the list.
 * Thumbnails load after a short random delay and a tag check, so a recycled row does not show a
 * stale image. A long press, or a click in edit mode, goes through changeImage; a plain click
 * opens PreviewPhotoActivity at that position.
 */
package com.ui.visual.apply.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.PreviewPhotoActivity;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.MaterialPhotoActivityNew;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

public class MaterialPhotoAdapterNew extends BaseAdapter
{
	/**
	 * Public, and replaced as a whole by setList; getCount and getView index straight into it, so
	 * it must not be null when the list asks for rows.
	 */
	public ArrayList<Photo> lists = new ArrayList<Photo>();

	private LayoutInflater inflater;
	private MaterialPhotoActivityNew activity;

	public MaterialPhotoAdapterNew(MaterialPhotoActivityNew activity)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Only swaps the reference, without copying or refreshing; the caller has to call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setList(ArrayList<Photo> list)
	{
		lists = list;
	}

	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated once and its holder kept as the view's tag; recycled rows reuse
		// that holder, so findViewById runs only at inflation.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_material_photo, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final Photo photo = lists.get(position);
		final ViewHolder itemHolder = holder;
		// In edit mode an image loads only when the row now holds a different photo.
		if (!activity.isEdit || itemHolder.pic.getTag(R.id.material_photo_iv_picture) != photo)
		{
			// The photo object itself is stored under the picture's id as a tag key, so the
			// delayed task and later binds can compare rows by identity.
			itemHolder.pic.setTag(R.id.material_photo_iv_picture, photo);
			// The Handler is created on the thread running getView, so the load runs on that
			// thread after a delay of 0 to 9 ms.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// If the row was rebound to another photo before the delay ran out, this load
					// is dropped.
					if (itemHolder.pic.getTag(R.id.material_photo_iv_picture) != photo)
					{
						return;
					}
					String path;
					if (photo.imageType == 2) //网络照片
					{
						if (photo.RawURL.contains("http"))
						{
							path = photo.RawURL;
						} else
						{
							path = ConstantValues.HOST + photo.RawURL;
						}
					} else
					{
						path = "file://" + photo.RawURL;
					}
					ImageLoader.getInstance().displayImage(path, itemHolder.pic, ImageOptions.OPTION1);
				}
			}, new Random().nextInt(10));// 随机延迟几毫秒后显示图片
		}

		// Each text is cleared when empty, so a recycled row does not keep the previous photo's
		// text.
		if (StringUtil.isNotEmpty(photo.photoName))
		{
			holder.name.setText(photo.photoName);
		} else
		{
			holder.name.setText("");
		}

		if (StringUtil.isNotEmpty(photo.PhotoAddress))
		{
			holder.adress.setText(photo.PhotoAddress);
		} else
		{
			holder.adress.setText("");
		}

		if (StringUtil.isNotEmpty(photo.phtotoTime))
		{
			holder.time.setText(photo.phtotoTime);
		} else
		{
			holder.time.setText("");
		}

		// The size shows only for a positive byte count, which must then parse as a long; CharUtil
		// turns it into display text, and an empty value or 0 hides the view.
		if (StringUtil.isNotEmpty(photo.PhotoBytes) && Long.parseLong(photo.PhotoBytes) > 0)
		{
			holder.size.setVisibility(View.VISIBLE);
			holder.size.setText(CharUtil.setPhotoSize(Long.parseLong(photo.PhotoBytes)));
		}else{
			holder.size.setVisibility(View.GONE);

		}

		// In edit mode delete is hidden and the checkbox shows only on the current user's own
		// uploads; outside edit mode the checkbox is hidden and delete shows only on the user's
		// own uploads.
		if (activity.isEdit)
		{
			holder.delete.setVisibility(View.GONE);
			if(activity.userId.equals(photo.UploadPerson))
			{
				holder.choice.setVisibility(View.VISIBLE);
			}else
			{
				holder.choice.setVisibility(View.GONE);
			}
		} else
		{
			if(activity.userId.equals(photo.UploadPerson))
			{
				holder.delete.setVisibility(View.VISIBLE);
			}else
			{
				holder.delete.setVisibility(View.GONE);
			}
			holder.choice.setVisibility(View.GONE);
		}
		// Patch mode can only hide delete, never show it: in preview it is hidden on every row,
		// otherwise on photos uploaded by someone else.
		if(activity.isPatch)
		{
			if(activity.isPreview)
			{
				holder.delete.setVisibility(View.GONE);
			}else{
				if(!activity.userId.equals(photo.UploadPerson)){
					holder.delete.setVisibility(View.GONE);
				}
			}
		}

		// The checkbox image is redrawn from isPressLong on every bind, because a recycled row may
		// still show another photo's state.
		if (photo.isPressLong)
		{
			holder.choice.setImageResource(R.drawable.ic_checkbox_blue_select);
		} else
		{
			holder.choice.setImageResource(R.drawable.ic_checkbox_blue_normal);
		}

		// The listener is set again on each bind so it captures the photo now shown in this row.
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PromptManager.showSureDialog(activity, "您确定删除这1项吗？", "取消", "确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// On tab 0 the photo is deleted on the server: mortgage or patch photos
						// send a one-element JSON array string holding the id, and the others send
						// the id alone. Any other tab hands the photo to sendDeleteMessage.
						if (activity.curIndex == 0)
						{  	//删除服务器端的照片
							if(activity.isMotegage||activity.isPatch)
							{//是抵押或是补件照片的时候
								JSONArray datas = new JSONArray();
								datas.put(photo.id);
								activity.deleteServer(datas.toString());
							}else{
								activity.deleteServer(photo.id);
							}
						} else
						{	//删除本地照片
							activity.sendDeleteMessage(photo, true);
						}
					}
				});
			}
		});

		// Returning true consumes the long press so no click follows it.
		if (!activity.isPreview)
		{
			// Outside preview a long press goes through changeImage, the same path as a click in
			// edit mode.
			holder.root.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					changeImage(photo, itemHolder);
					return true;
				}
			});
		}

		// A click goes through changeImage in edit mode and otherwise opens the preview at this
		// row's position.
		holder.root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity.isEdit)
				{
					changeImage(photo, itemHolder);
				} else
				{
					PreViewImage(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Starts PreviewPhotoActivity with the whole list, the tapped position and the activity's mode
	 * flags; an empty list returns without starting anything.
	 */
	private void PreViewImage(int position)
	{
		if (lists == null || lists.size() == 0)
		{
			return;
		}
		Intent intent = new Intent(activity, PreviewPhotoActivity.class);
		// A new ArrayList is filled element by element; the Photo objects are shared, not copied.
		ArrayList<Photo> asd = new ArrayList<Photo>();
		for (int i = 0; i < lists.size(); i++)
		{
			asd.add(lists.get(i));
		}
		intent.putExtra("Data", asd);
		intent.putExtra("isPreview", activity.isPreview);
		intent.putExtra("position", position);
		intent.putExtra("isMotegage", activity.isMotegage);
		intent.putExtra("isPactch",activity.isPatch);
		intent.putExtra("isSignInfo",activity.isSignInfo);

		// Only an isArchives of exactly "0" gives isContract true; any other value, null included,
		// gives false.
		if ("0".equals(activity.info.isArchives))
		{
			intent.putExtra("isContract", true);
		} else
		{
			intent.putExtra("isContract", false);
		}
		intent.putExtra("PreviewInfo", activity.info);
		activity.startActivity(intent);
	}

	/**
	 * Only the uploader's own photos flip isPressLong; for others the checkbox just redraws the
	 * current state. Selecting sets activity.isEdit to true, deselecting leaves it as it is, and
	 * Edit(true) then choiceAll(true) are called in both cases.
	 */
	private void changeImage(Photo photo, ViewHolder holder)
	{
		if(activity.userId.equals(photo.UploadPerson)){
			photo.isPressLong = !photo.isPressLong;
		}
		if (photo.isPressLong)
		{
			activity.isEdit = true;
			holder.choice.setImageResource(R.drawable.ic_checkbox_blue_select);
		} else
		{
			holder.choice.setImageResource(R.drawable.ic_checkbox_blue_normal);
		}
		activity.Edit(true);
		activity.choiceAll(true);
		
	}

	/**
	 * Caches the row's child views, looked up once for each inflated row.
	 */
	public class ViewHolder
	{
		private View root;
		private TextView name;
		private TextView adress;
		private TextView time;
		private TextView size;
		private ImageView pic;
		private ImageView delete;
		private ImageView choice;

		public ViewHolder(View view)
		{
			root = view.findViewById(R.id.material_photo_item);
			name = (TextView) view.findViewById(R.id.material_photo_tv_name);
			adress = (TextView) view.findViewById(R.id.material_photo_tv_address);
			time = (TextView) view.findViewById(R.id.material_photo_tv_time);
			size = (TextView) view.findViewById(R.id.material_photo_tv_size);
			pic = (ImageView) view.findViewById(R.id.material_photo_iv_picture);
			delete = (ImageView) view.findViewById(R.id.material_photo_iv_delete);
			choice = (ImageView) view.findViewById(R.id.material_photo_iv_choice);
		}
	}

}
