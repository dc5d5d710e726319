package com.obleno.inspira.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obleno.inspira.data.Item;
import com.obleno.inspira.fragments.ArticlesBuscarFragment;
import com.obleno.inspira.fragments.ArticlesCategoriesFragment;
import com.obleno.inspira.fragments.ArticlesRecientesFragment;

import java.util.ArrayList;

/**
 * Pager for three article tabs, built from ArticlesRecientesFragment, ArticlesCategoriesFragment
 * and ArticlesBuscarFragment in that order.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	CharSequence Titles[]; // This will Store the Titles of the Tabs which are
							// Going to be passed when ViewPagerAdapter is
							// created
	int NumbOfTabs; // Store the number of tabs, this will also be passed when
					// the ViewPagerAdapter is created
	
	ArrayList<Item>listItems;

	/**
	 * Cree un nuevo ViewPagerAdapter
	 * 
	 * @param fm
	 *            fragment manejador
	 * @param mTitles
	 *            titulo
	 * @param mNumbOfTabsumb
	 *            numero de tabs
	 */
	public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb, 
			ArrayList<Item>listItems) {
		super(fm);

		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabsumb;
		// listItems needs at least two entries: index 0 feeds the first tab and index 1 the
		// second.
		this.listItems = listItems;

	}

	/**
	 * Devuelve el fragment de cada uno de los tabs
	 * 
	 * @param position
	 *            posicion del tab
	 */
	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter calls this whenever a page has no live fragment, so each call
		// must build a new instance.
		Fragment fragment;
		switch (position) {
			case 0:
				fragment = ArticlesRecientesFragment.newInstance(listItems.get(0));
				break;
			case 1:
				fragment = ArticlesCategoriesFragment.newInstance(listItems.get(1));
				break;
			case 2:
				fragment = ArticlesBuscarFragment.newInstance();
				break;
			// Any position past 2 also gets a search fragment, so a NumbOfTabs above 3 repeats
			// that tab.
			default:
				fragment = ArticlesBuscarFragment.newInstance();
				break;
	
		}
		return fragment;
	}

	/**
	 * Titulo de cada uno de los tabs
	 * 
	 * @param position
	 *            posicion del tab
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles needs at least getCount() entries, or this throws ArrayIndexOutOfBoundsException.
		return Titles[position];
	}

	/**
	 * Cantidad de tabs
	 */
	@Override
	public int getCount() {
		return NumbOfTabs;
	}
}
