package com.elrerel.fotojans.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseAdapterEigen;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Bank;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Bank list with two row types: country header rows and bank name rows.
 */
public class IDealBankenAdapter extends BaseAdapterEigen {
	
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 *****************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bank bank = (Bank) getItem(position);
		
		if (convertView == null) {
			if (bank.isKopRegel()) {
				convertView = getKopRegel();
			}
			else {
				convertView = getBankRegel();
			}
		}
		else if (bank.isKopRegel() && convertView.getTag().getClass().equals(BankRegel.class)) {
			convertView = getKopRegel();
		}
		else if (!bank.isKopRegel() && convertView.getTag().getClass().equals(KopRegel.class)) {
			convertView = getBankRegel();
		}

		// Haal regel op.
		Regel regel = (Regel) convertView.getTag();


		if (bank.isKopRegel()) {
			regel.tekst.setText(bank.getLand());			
		}
		else {
			regel.tekst.setText(bank.getBanknaam());
		}

		return convertView;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Geeft regel voor naam van bank terug
	 * 
	 * @return
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private View getBankRegel() {
		View bankRegel = inflater.inflate(R.layout.list_item_bank_keuze_bank_regel, null);
		
		BankRegel regel = new BankRegel();
		regel.tekst = (TextView) bankRegel.findViewById(R.id.BankKeuzeTextView);
		SnappicModel.setFont(regel.tekst);
		bankRegel.setTag(regel);
		
		return bankRegel;
	}
	
	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Maakt een kopregel met Land voor een blok banken
	 * 
	 * @return
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private View getKopRegel() {
		View kopRegel = inflater.inflate(R.layout.list_item_bank_keuze_kop_regel, null);
		
		KopRegel regel = new KopRegel();
		regel.tekst = (TextView) kopRegel.findViewById(R.id.BankKeuzeTextView);
		SnappicModel.setFont(regel.tekst);
		kopRegel.setTag(regel);
		
		return kopRegel;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Deze class houdt de gegevens in voor een regel in de lijst van iDealBanken.
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private static class Regel {
		public TextView tekst;
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Deze klasse houdt de gegevens van een kopregel in de lijst bij.
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private static class KopRegel extends Regel {

	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Deze klasse houdt de gegevens van een bankregel in de lijst bij
	 * //////////////////////////////////////////////////////////////////////////
	 */
	private static class BankRegel extends Regel {

	}
}
