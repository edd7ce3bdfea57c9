/*
 * Lists bank names passed in as parallel "name" and "id" string arrays, sorted by pinyin initial
 * with a letter side bar for jumping, and returns the tapped bank to the caller. iniData builds
 * the full sorted list once into copydatas. datas is the adapter's view of it and is refilled by
 * filterData on every text change. The query and cancel buttons toggle search mode, and a back
 * press leaves search mode before closing the screen.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.archives.adapter.SearchBankAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.utils.CharacterParser;
import com.fenrevan.finaassistant.utils.PinyinComparator;
import com.fenrevan.finaassistant.utils.RYKeyboardUtil;
import com.fenrevan.finaassistant.widget.SideBar;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择银行的界面
 * 
 */
public class SearchBankActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ImageView back, query;
	private EditText searchText;
	private TextView cancel, title;
	private ListView listview;
	private View empty;
	private TextView emptyBtn, emptyText;
	private TextView tipDialog;
	/** 索引 */
	private SideBar sideBar;

	/**
	 * What the adapter shows; it holds either a filtered subset or the full list.
	 */
	private List<SearchBack> datas = new ArrayList<SearchBack>();
	/**
	 * Full sorted list that filters are always taken from, so clearing the search restores every
	 * bank.
	 */
	private List<SearchBack> copydatas = new ArrayList<SearchBack>();

	private SearchBankAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_bank);
		initView();
		iniData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		query = (ImageView) findViewById(R.id.iv_query);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		title = (TextView) findViewById(R.id.tv_title);
		searchText = (EditText) findViewById(R.id.et_search);
		listview = (ListView) findViewById(R.id.listview);
		tipDialog = (TextView) findViewById(R.id.dialog);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView(tipDialog);
		empty = findViewById(R.id.layout_prompt_empty2);
		emptyText = (TextView) findViewById(R.id.tv_prompt_empty_text2);
		emptyBtn = (TextView) findViewById(R.id.tv_prompt_empty_refresh);
		emptyBtn.setVisibility(View.GONE);
		emptyText.setText("没有搜索结果");

	}

	/**
	 * 初始化数据
	 */
	private void iniData() {
		// Entries are paired by index, with name i belonging to id i. The loop runs over
		// name.length, so id must have at least as many entries.
		String[] name = getIntent().getStringArrayExtra("name");
		String[] id = getIntent().getStringArrayExtra("id");
		adapter = new SearchBankAdapter(this, datas);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		for (int i = 0; i < name.length; i++) {
			SearchBack bank = new SearchBack();
			bank.BankId = id[i];
			bank.BankName = name[i];
			// Section key is the uppercased first letter of the name's pinyin. For example, a
			// pinyin starting with "z" gives "Z", and any non-letter start gives "#".
			String sortString = characterParser.getSelling(name[i])
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				bank.sortLetters = sortString.toUpperCase();
			} else {
				bank.sortLetters = "#";
			}
			datas.add(bank);
		}
		// Sorting happens before copying, so copydatas and every filtered result keep pinyin
		// order.
		Collections.sort(datas, pinyinComparator);
		copydatas.addAll(datas);
		listview.setAdapter(adapter);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		back.setOnClickListener(this);
		query.setOnClickListener(this);
		cancel.setOnClickListener(this);

		listview.setOnItemClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 means no matching position, and the list scroll is left
				// unchanged.
				if (position != -1) {
					listview.setSelection(position);
				}

			}
		});
		/**
		 * 输入框值发生改变的监听
		 */
		searchText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// Filters on every keystroke rather than on submit.
				filterData(text.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/***
	 * 按银行名称过滤ListView的数据
	 * 
	 * @param charSequence
	 */
	protected void filterData(String charSequence) {
		// Empty text restores the full list. Otherwise banks whose BankName contains the text are
		// kept, using case-sensitive String.contains.
		if (TextUtils.isEmpty(charSequence)) {
			datas.clear();
			datas.addAll(copydatas);
		} else {
			datas.clear();
			for (SearchBack bank : copydatas) {
				if (bank.BankName.contains(charSequence)) {
					datas.add(bank);
				}
			}
		}
		adapter.notifyDataSetChanged();
		listview.setSelection(0);
		// The empty prompt appears only when the filter leaves no banks.
		empty.setVisibility(datas.size() > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_query:
			searchText.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			title.setVisibility(View.INVISIBLE);
			query.setVisibility(View.INVISIBLE);
			searchText.requestFocus();
			// The letter index stays hidden while searching and comes back on cancel.
			sideBar.setVisibility(View.INVISIBLE);
			RYKeyboardUtil.showKeyboard(this, searchText);
			break;
		case R.id.tv_cancel:
			searchText.setVisibility(View.INVISIBLE);
			// Clearing the text fires the watcher, which calls filterData with an empty string and
			// restores the full list.
			searchText.setText("");
			cancel.setVisibility(View.INVISIBLE);
			title.setVisibility(View.VISIBLE);
			query.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.VISIBLE);
			empty.setVisibility(View.INVISIBLE);
			hideKeyboard(SearchBankActivity.this, searchText);
			break;
		default:
			break;
		}
	}

	public void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		// A visible cancel button means search mode is on, so back exits search instead of closing
		// the screen.
		if (cancel.getVisibility() == View.VISIBLE) {
			onClick(cancel);
		} else
			super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// Position indexes the filtered datas list, so the returned bank matches the tapped row
		// even while a filter is active.
		data.putExtra("data", datas.get(position));
		setResult(RESULT_OK, data);
		finish();
	}

}
