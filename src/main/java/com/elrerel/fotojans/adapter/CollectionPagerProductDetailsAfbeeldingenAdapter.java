package com.elrerel.fotojans.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elrerel.defaultClasses.BaseFragment;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.dataClasses.WanddecoratieProductAfbeelding;
import com.elrerel.fotojans.fragment.wanddecoratie.ProductDetailsAfbeelding;

import java.util.List;

/**
 * De afbeeldingen van het wanddecoratie product worden getoond in deze pagina's
 */
public class CollectionPagerProductDetailsAfbeeldingenAdapter extends FragmentStatePagerAdapter {
	/**
	 * Fragments are cached by position so getItem returns the same instance until destroyItem
	 * removes it.
	 */
	private SparseArray<BaseFragment> cacheFragments =   new SparseArray<BaseFragment>();  
	private List<BaseObject> afbeeldingen;
	    
    public CollectionPagerProductDetailsAfbeeldingenAdapter(FragmentManager fm) {  
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry leaves the cache before the pager drops the fragment, so a later getItem
        // builds a fresh one.
        removeFragmentFromCache(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }  
      
    @Override
    public int getCount()    {  
        if(afbeeldingen != null)     {
             return afbeeldingen.size();
        }
        return 0;
    }
  
    /** 
     * @see androidx.viewpager.widget.PagerAdapter#getPageTitle(int)
     */
    @Override
    public CharSequence getPageTitle(int position)   {
        return super.getPageTitle(position);
     }
     
    /**
     * Deze functie wordt aangeroepen vanuit de activiteit welke deze pagina bedient en zorgt ervoor dat de pagina gedestroyed wordt
    */
    public void viewHasBeenDestroyed()    {
    	if(cacheFragments != null)    { 
    		cacheFragments.clear();
    	}
    	if(afbeeldingen != null)   { 
    		// This clears the list the caller passed in, since setAfbeeldingen keeps that
    		// reference.
    		afbeeldingen.clear();
    	} 
    	cacheFragments = null;
        afbeeldingen = null; 
     }

    /**
     * De afbeeldingen welke in de activiteit moeten worden getoond
     * @param afbeeldingen  de afbeeldingen welke getoond moeten worden in de activiteit
     */
    public void setAfbeeldingen(List<BaseObject> afbeeldingen)  {
		this.afbeeldingen = afbeeldingen;
		if(this.afbeeldingen != null)   {
			// A new list starts an empty cache, so fragments for the old images are not reused.
			// Passing null keeps the old cache and skips notifyDataSetChanged.
			cacheFragments = new SparseArray<BaseFragment>( this.afbeeldingen.size());
			notifyDataSetChanged();
        }
   }

    /**
     * Op deze manier wordt het gekozen fragment gevonden
     * @param position  de positie van de afbeelding
     * @return het fragment uit de cache, een nieuw fragment, of null als er geen afbeeldingen zijn
     */
    private BaseFragment getFragment(int position)  {
    	BaseFragment fragment = null;
        // Throws when cacheFragments is null, as it is after viewHasBeenDestroyed.
        if(cacheFragments.get( position) == null)   {
        	if(afbeeldingen != null)   { 
        		// Every element must be a WanddecoratieProductAfbeelding, or the cast fails.
        		WanddecoratieProductAfbeelding afbeelding = (WanddecoratieProductAfbeelding) afbeeldingen.get(position);
		        fragment = new ProductDetailsAfbeelding(); 
			    Bundle args = new Bundle(2); 
			    args.putInt("PRODUCTID", afbeelding.getKindid());
			    args.putInt("PRODUCT_AFBEELDINGID", afbeelding.getID());
			    fragment.setArguments(args);
			    cacheFragments.put( position, fragment);
        	}
        }  
        else   { 
        	fragment = cacheFragments.get( position);
        }
        return fragment;
    }
   
    /**
     * Hierbij wordt het gevraagde fragment uit de cache gehaald
     * @param position  de positie van het fragment
     */
    private void removeFragmentFromCache(int position)    {
        if( cacheFragments != null)    {
        	cacheFragments.remove( position);
        }
    }
    
}
