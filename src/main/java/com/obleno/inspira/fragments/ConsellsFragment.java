/*
 * Hosts the advice section as a ViewPager of tabs whose titles come from a string array, with a
 * SlidingTabLayout strip in the section color. When built with a notification title, onViewCreated
 * looks that title up in the local database. It then either opens the matching article in
 * ArticleActivityConsejos or shows DialogArticle. onCreateView sets dataSource in findViews before
 * onViewCreated uses it, so that order is required.
 */
package com.obleno.inspira.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.ArticleActivityConsejos;
import com.obleno.inspira.adapters.ViewPagerAdapterConsells;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.DialogArticle;
import com.obleno.inspira.utils.SlidingTabLayout;

import java.util.ArrayList;

public class ConsellsFragment extends Fragment {


	public static final String TAG = ConsellsFragment.class.getName();

	/**
	 * Cached by newInstance. The titleNotify constructor bypasses it, so instances created that
	 * way are never stored here.
	 */
	private static ConsellsFragment fragment;

	CharSequence[] titlesTab;
	int numTabs;
	ViewPagerAdapterConsells adapter;
	SlidingTabLayout tabs;
	ViewPager pager;

	private DataSource dataSource;
	private String urlGlobalCategory;

	private LinearLayout progressView;
	
	private String titleNotify;

	private ArrayList<Item> listItems;

	public ConsellsFragment() {
		
	}
	
	/**
	 * Title from a notification; null or "error" in any letter case means no article is opened.
	 */
	public ConsellsFragment(String titleNotify){
		this.titleNotify = titleNotify;
	}

	/**
	 * Created on the first call and returned unchanged after that.
	 */
	public static ConsellsFragment newInstance() {
		if (fragment == null) {
			fragment = new ConsellsFragment();
		}
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_articles, container, false);

		getUrl();

		findViews(v);

		setTabs();

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The progress view is hidden right away, because this fragment does no loading of its
		// own.
		progressView.setVisibility(View.GONE);

		if ((titleNotify != null) && !titleNotify.equalsIgnoreCase("error")) {
			Log.e(TAG, "TITLE NOTIFY: " + titleNotify);
			// Only one lookup is made, with no waiting for a fetch, so the article must already be
			// stored locally when this view is created.
			Item itemNotify = dataSource.getActivityFromTitle(titleNotify);
			if (itemNotify != null) {
				initArticleActivity(itemNotify);

			} else {
				createDialogNotFound();
			}
		}
	}
	
	private void createDialogNotFound() {
		DialogFragment dialog = new DialogArticle();
		dialog.show(getActivity().getFragmentManager(), TAG);
	}

	private void findViews(View v) {
		dataSource = DataSource.getInstance(getActivity());
		progressView = (LinearLayout) v.findViewById(R.id.progressViewContainer);

		pager = (ViewPager) v.findViewById(R.id.pager);
		tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);

	}

	private void getUrl() {
		// With a language_calls value of "ca", the path segment becomes /data/ca/consells.json.
		urlGlobalCategory = "http://content.example/data/$$/consells.json?lang=ca ";
		// "$$" is the language placeholder
		String language = getResources().getString(R.string.language_calls);
		urlGlobalCategory = urlGlobalCategory.replace("$$", language);

	}
	

	private void setTabs() {
		titlesTab = getResources().getStringArray(R.array.consells_tabs);
		// The page count follows the array length, so three titles give three pages.
		numTabs = titlesTab.length;
		adapter = new ViewPagerAdapterConsells(getChildFragmentManager(),
				titlesTab, numTabs);
		pager.setAdapter(adapter);

		tabs.setDistributeEvenly(true);

		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Returns the same color for every position, so the indicator keeps one color
				// across all tabs.
				return getResources().getColor(R.color.inspira_consejos);
			}
		});

		
		// Linked last, once the pager already holds its adapter.
		tabs.setViewPager(pager);
	}
	
	protected void initArticleActivity(Item item) {
		Intent intent = new Intent(getActivity(), ArticleActivityConsejos.class);
		intent.putExtra("item", item);
		// Opens the article tagged with the advice section.
		intent.putExtra("section", Constants.Sections.CONSELLS);
		startActivity(intent);

	}
}
