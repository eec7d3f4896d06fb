package com.elrerel.fotojans.viewClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Ontwerp;
import com.elrerel.fotojans.dataClasses.OntwerpFotoVlak;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Draws a preview of an Ontwerp: each photo field as an outlined white box, plus a border around
 * the whole view.
 */
public class OntwerpVoorbeeldImageView extends ImageView {
	private int			ontwerpId;
	private int			lijnKleur;

	public OntwerpVoorbeeldImageView(Context context) {
		super(context);
	}

	public OntwerpVoorbeeldImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OntwerpVoorbeeldImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * p_ontwerp must not be null. Only its ID is kept, and the fields are looked up again on every
	 * draw.
	 */
	public void setOntwerp(Ontwerp p_ontwerp, int p_lijnKleur) {
		ontwerpId = p_ontwerp.getID();
		lijnKleur = p_lijnKleur;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas p_canvas) {
		if (!isInEditMode() && getWidth() > 0 && getHeight() > 0) {
			tekenOntwerp(p_canvas);
		}
		super.onDraw(p_canvas);
	}
	
	private void tekenOntwerp(Canvas p_canvas) {
		if (p_canvas != null) {
			float viewBreedte	= getWidth();
			float viewHoogte	= getHeight();
			
			/*
			 * paint is voor de randen
			 */
			Paint paint = new Paint();
			paint.setColor(lijnKleur);
			paint.setStyle(android.graphics.Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			
			/* 
			 * paintInvulling is voor de inhoud van het foto invulvlak.
			 */
			Paint paintInvulling = new Paint();
			paintInvulling.setStrokeWidth(0);
			paintInvulling.setStyle(android.graphics.Paint.Style.FILL);
			paintInvulling.setColor(SnappicModel.getColorFromResources(R.color.white));
			
			// With stroke 2, halveRand is 1 and rand is 2.
			float halveRand = paint.getStrokeWidth() / 2;
			float rand = halveRand * 2;
			
			OntwerpFotoVlak ontwerpVlak;
			/*
			 * Omdat het percentage voor elk punt wel gebruikt moet worden maar op verschillende punten gebaseerd is, 
			 * zijn deze booleans nodig om te kunnen bepalen wat er moet worden gebruikt voor welk punt.
			 * Deze data is te vinden in OntwerpFotoVlak
			 */
			boolean offSetXBerekent;
			boolean offSetYBerekent;
			boolean breedteBerekent;
			boolean hoogteBerekent;
			
			// Fields are drawn in sorted order, so later fields cover earlier ones where they
			// overlap.
			for (BaseObject baseObject : SnappicFactory.getOntwerpFotoVlakHandler(ontwerpId).getAllObjectsSorted()) {
				/*
				 * Bij de foreach loop wordt de huidige baseObject hier gecast naar een ontwerpVlak. 
				 * Natuurlijk houden we ons wel in dat elk ding dat bij dit ontwerp hoort sowieso een type OntwerpVlak is.
				 */
				ontwerpVlak = (OntwerpFotoVlak) baseObject;
				
				//Offset punten bereken
				offSetXBerekent = ontwerpVlak.getOffsetxberekendviay().equals("j");
				offSetYBerekent = ontwerpVlak.getOffsetyberekendviax().equals("j");
				//Breedte en hoogte bersekenen
				breedteBerekent = ontwerpVlak.getBreedteberekendviahoogte().equals("j");
				hoogteBerekent = ontwerpVlak.getHoogteberekendviabreedte().equals("j");
				
				/*
				 * offSet vertikaal, horizontaal, breedte en hoogte
				 */
				float ontwerpVlakOffsetX 	= (offSetXBerekent) 	? ontwerpVlak.getOffsetx() / 100.0F 		* viewHoogte : ontwerpVlak.getOffsetx() / 100.0F 		* viewBreedte;
				float ontwerpVlakOffsetY 	= (offSetYBerekent) 	? ontwerpVlak.getOffsety() / 100.0F 		* viewBreedte : ontwerpVlak.getOffsety() / 100.0F 		* viewHoogte;
				float ontwerpVlakBreedte 	= (breedteBerekent) 	? ontwerpVlak.getBreedte() / 100.0F 		* viewHoogte : ontwerpVlak.getBreedte() / 100.0F 		* viewBreedte;
				float ontwerpVlakHoogte 	= (hoogteBerekent) 		? ontwerpVlak.getHoogte() / 100.0F 		* viewBreedte : ontwerpVlak.getHoogte() / 100.0F 		* viewHoogte;
				
				/*
				 * De lijnen worden getekent. Alle lijnen worden getekent terwijl de foto's "eraboven" worden 
				 * geplaatst zodat de mensen die naar de voorbeelden kijken ook echt kunnen zien hoe de randen 
				 * zijn wanneer erop wordt ingezoomed
				 */
				p_canvas.drawRect(	ontwerpVlakOffsetX, 
									ontwerpVlakOffsetY, 
									ontwerpVlakOffsetX + ontwerpVlakBreedte, 
									ontwerpVlakOffsetY + ontwerpVlakHoogte, 
									paint);
				
				// The fill is inset by rand (2) at the left and top and by halveRand (1) at the
				// right and bottom.
				p_canvas.drawRect(	ontwerpVlakOffsetX + rand, 
						   			ontwerpVlakOffsetY + rand, 
						   			ontwerpVlakOffsetX + ontwerpVlakBreedte - halveRand, 
						   			ontwerpVlakOffsetY + ontwerpVlakHoogte - halveRand, 
						   			paintInvulling);
			}
			
			/**
			 * De rand rondom het bord wordt getekend
			 */
			paint.setStrokeWidth(4);
			// Floor and ceil keep the 4-wide outer border inside the view. An odd width such as 5
			// would give 2 at left and top and 3 at right and bottom.
			float halvePaintBreedte = (float) Math.floor(paint.getStrokeWidth() / 2);
			float halvePaintBreedteNaarBoven = (float) Math.ceil(paint.getStrokeWidth() / 2);

			p_canvas.drawRect(halvePaintBreedte, halvePaintBreedte, viewBreedte - halvePaintBreedteNaarBoven, viewHoogte - halvePaintBreedteNaarBoven, paint);
			
		}

	}
}
