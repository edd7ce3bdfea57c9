/*
 * Static helpers that start ChoiceImageMainActivity for a single camera shot or an album pick,
 * each with its own request code. They also turn the returned file path into a Photo record.
 * Callers compare the request code in onActivityResult against these constants. They then pass the
 * path list to savePicture, which uses detailName to derive the stored file name.
 */
package com.ui.visual.warning;

import android.content.Intent;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class TakePohoto {
	/**
	 * Public static fields shared with callers, which match them in onActivityResult (100 for
	 * camera, 101 for album).
	 */
	public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static int FOLDER_REQUEST_CODE = 101;
	/**
	 * Action string for the local broadcast that carries a replaced Photo.
	 */
	public static String PREVIEW_TO_PHOTO = "com.fenrevan.rh_app.ui.warning.action.preview.to.photo";

	public static void takePhoto(BaseActivity context) {
		Intent intent = new Intent(context, ChoiceImageMainActivity.class);
		intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_SINGLE);
		context.startActivityForResult(intent,
				CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	public static void choicePhoto(BaseActivity context) {
		Intent choice = new Intent(context, ChoiceImageMainActivity.class);
		choice.putExtra("ChoiceImageMainActivity.ChoiceType", ChoiceImageMainActivity.CHOICETYPE_FOLDER);
		context.startActivityForResult(choice, TakePohoto.FOLDER_REQUEST_CODE);
	}

	/**
	 * Returns a fresh Photo every time. Its fields are filled only from the first path, and only
	 * if that file exists and is non-empty. A zero-length file is deleted and the Photo is
	 * returned unfilled.
	 */
	public static Photo savePicture(BaseActivity context,
			ArrayList<String> selectedFiles, int index) {
		Photo photo = new Photo();
		// only the first selected file is used
		for (int i = 0; i < selectedFiles.size(); i++) {
			if (i == 0) {
				File f = new File(selectedFiles.get(i));
				if (!f.exists()) {
					break;
				}
				if (f.length() == 0) {
					f.delete();
					break;
				}

				// The slot index becomes the id as a string, for example 3 becomes "3".
				String nBytes = "" + index;
				String PhotoBytes = Long.toString(f.length());
				// Latitude, longitude and address come from the "Location" preference group, each
				// defaulting to an empty string.
				String Latitude = Preferences.getString(context, "Location",
						"Latitude", "");
				String Longitude = Preferences.getString(context, "Location",
						"Longitude", "");
				Preferences.getString(context, "Location",
						"Radius", "");
				String curPlace = Preferences.getString(context, "Location",
						"Addr", "");
				String sChkVal = PhotoBytes + "|" + Longitude + "|" + Latitude;
				CharUtil.makeMD5(sChkVal);
				photo.id = nBytes;
				photo.photoName = detailName(f.getAbsolutePath());
				photo.imageType = 1;
				photo.RawURL = f.getAbsolutePath();
				// Capture time is the moment of saving, not a time read from the file.
				photo.phtotoTime = DateUtil.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss");
				photo.longitude = Longitude;
				photo.latitude = Latitude;
				photo.PhotoBytes = PhotoBytes;
				photo.PhotoAddress = curPlace;
				photo.UploadPerson = "";
			}
		}
		return photo;
	}

	/**
	 * Builds a photo name from a path. It takes the part after the last "/", strips "-", ":" and
	 * spaces, and cuts the result to 14 characters. ".jpg" is appended when that text is absent.
	 * For example, "/x/photo-one two.jpg" becomes "photoonetwo.jpg" (15 chars), then
	 * "photoonetwo.jp", then "photoonetwo.jp.jpg".
	 */
	public static String detailName(String fullName) {
		String fileName = ".jpg";
		// If StringUtil.isNotEmpty rejects the input, the name is just ".jpg".
		if (StringUtil.isNotEmpty(fullName)) {
			if (fullName.contains("/")) {
				int pos = fullName.lastIndexOf("/");
				fileName = fullName.substring(pos + 1, fullName.length())
						.replaceAll("-", "").replaceAll(":", "")
						.replaceAll(" ", "");
				if (fileName.length() > 14) {
					fileName = fileName.substring(0, 14);
				}
				if (!fileName.contains(".jpg")) {
					fileName += ".jpg";
				}
			} else {
				// A name without "/" is kept as is apart from the suffix: no stripping and no
				// truncation.
				if (fullName.contains(".jpg")) {
					fileName = fullName;
				} else {
					fileName = fullName + ".jpg";
				}
			}
		}
		return fileName;
	}
}
