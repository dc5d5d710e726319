package com.obleno.inspira.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obleno.inspira.fragments.ConsejosTabCategoriasFragment;
import com.obleno.inspira.fragments.ConsejosTabDestacadoFragment;
import com.obleno.inspira.fragments.ConsejosTabTodosFragment;

/**
 * Pager for three tabs, built from ConsejosTabDestacadoFragment, ConsejosTabCategoriasFragment and
 * ConsejosTabTodosFragment in that order.
 */
public class ViewPagerAdapterConsells extends FragmentStatePagerAdapter {
	
	CharSequence Titles[]; // This will Store the Titles of the Tabs which are
							// Going to be passed when ViewPagerAdapter is
							// created
	int NumbOfTabs; // Store the number of tabs, this will also be passed when
					// the ViewPagerAdapter is created
	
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
	public ViewPagerAdapterConsells(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
		super(fm);
		
		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabsumb;
		
	}
	
	/**
	 * Devuelve el fragment de cada uno de los tabs
	 * 
	 * @param position
	 *            posicion del tab
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Called whenever a page has no live fragment, so each call builds a new instance.
		switch (position) {
			case 0:
				fragment = ConsejosTabDestacadoFragment.newInstance();
				break;
			case 1:
				fragment = ConsejosTabCategoriasFragment.newInstance();
				break;
			case 2:
				fragment = ConsejosTabTodosFragment.newInstance();
				break;
			// Positions past 2 reuse the first tab's fragment type.
			default:
				fragment = ConsejosTabDestacadoFragment.newInstance();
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
		// Titles must hold at least getCount() entries, or this throws
		// ArrayIndexOutOfBoundsException.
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
