/*
 * Holds one WanddecoratieFormaat record, loaded from JSON or a database cursor through
 * SnappicEpochDataClass, with its dimensions, prices and an optional layover file. The layover
 * field holds the remote reference and layoverApp holds the local path. loadDataWithJSONObject
 * compares epochlayover before and after loading, drops a stale local copy, and starts a download
 * from getDownloadLayover when no local copy is left. handleDownloadedFile then stores the new
 * path and saves the record, and objectIsBeingRemoved deletes that file.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;
import com.google.android.gms.common.images.Size;

import org.json.JSONObject;

public class WanddecoratieFormaat extends SnappicEpochDataClass {

   private float adviesprijs;
   private int breedte;
   private int dikte;
   /**
    * Version number of the layover: when a JSON load raises it, the local copy is thrown away and
    * fetched again.
    */
   private int epochlayover;
   private int hoogte;
   private float inkoopprijs;
   private float inkoopprijsreseller;
   private int kindid;
   /**
    * Reference the layover is downloaded from; a null or empty value means there is no layover, so
    * no download is built.
    */
   private String layover;
   /**
    * Local path of the downloaded layover, set by handleDownloadedFile; null means no local copy
    * yet.
    */
   private String layoverApp;
   private String liggendenstaand;
   private String naam;
   private String naam_staand;
   private String ophangsystemen;
   private int standaard_ophangsysteem;
   private String snappic_wd_producten_formatenid;
   private int veldid;
   private int verzendkosten_tarief;
   private String zelfuitvoeren;

   public WanddecoratieFormaat() {
      super("veldid");
   }

   public WanddecoratieFormaat(JSONObject jsonObject) {
      super(jsonObject, "veldid");
   }

   public WanddecoratieFormaat(JSONObject jsonObject, String identifierName) {
      super(jsonObject,identifierName);
   }

   public WanddecoratieFormaat(Cursor c) {
      super(c, "veldid");
   }

   public WanddecoratieFormaat(Cursor c, String identifierName) {
      super(c,identifierName);
   }

   /**
    * Orders formats by dikte, ascending: dikte 2 against 4 gives -1, and equal thickness gives 0.
    * another must be a WanddecoratieFormaat, or the cast throws ClassCastException.
    */
   @Override
   public int compareTo(BaseObject another) {
      int rv = 0;
      if (this.getDikte() > ((WanddecoratieFormaat)another).getDikte()) {
         rv = 1;
      } else if (this.getDikte() < ((WanddecoratieFormaat)another).getDikte()) {
         rv = -1;
      }
      return rv;
   }

   public float getAdviesprijs() {
      return adviesprijs;
   }

   public int getBreedte() {
      return breedte;
   }

   public int getDikte() {
      return dikte;
   }

   /**
    * Returns null unless a layover reference exists and no local copy is recorded, so callers must
    * handle a null result, for example after the file is already stored.
    */
   public Download getDownloadLayover() {
      Download d = null;
      if (this.layover != null && ! this.layover.equals("")) {
         if (this.layoverApp == null || this.layoverApp.equals("")) {
            d = new Download(this.getDefaultFileName("_aan",this.veldid), this.getClass().toString(), this.layover);
            d.setInstance(this);
         }
      }
      return d;
   }

   public int getEpochlayover() {
      return epochlayover;
   }

   public int getHoogte() {
      return hoogte;
   }

   /**
    * Orients the stored dimensions. "staand" puts the smaller side first as width, "vierkant"
    * keeps breedte by hoogte unchanged, and any other non-empty value puts the larger side first;
    * null or empty gives 0 by 0. With breedte 40 and hoogte 60, "staand" yields 40x60 and
    * "liggend" yields 60x40.
    */
   public Size getOntwerpSize(String staand_liggend_vierkant) {
      Size s;
      if (staand_liggend_vierkant == null || staand_liggend_vierkant.length() <=0) {
         s = new Size(0,0);
      } else if (staand_liggend_vierkant.equals("staand")) {
         s = new Size(Math.min(this.breedte,this.hoogte), Math.max(this.breedte,this.hoogte));
      } else if (staand_liggend_vierkant.equals("vierkant")) {
         s = new Size(this.breedte, this.hoogte);
      } else {
         s = new Size(Math.max(this.breedte,this.hoogte), Math.min(this.breedte,this.hoogte));
      }
      return s;
   }

   public float getInkoopprijs() {
      return inkoopprijs;
   }

   public float getInkoopprijsreseller() {
      return inkoopprijsreseller;
   }

   public int getKindid() {
      return kindid;
   }

   public String getLayover() {
      return layover;
   }

   public String getLayoverApp() {
      return layoverApp;
   }

   public String getLiggendenstaand() {
      return liggendenstaand;
   }

   public String getNaam() {
      return naam;
   }

   public String getNaam_staand() {
      return naam_staand;
   }

   public String getOphangsystemen() {
      return ophangsystemen;
   }

   public String getSnappic_wd_producten_formatenid() {
      return snappic_wd_producten_formatenid;
   }

   public int getStandaard_ophangsysteem() {
      return standaard_ophangsysteem;
   }

   public int getVeldid() {
      return veldid;
   }

   public int getVerzendkosten_tarief() {
      return verzendkosten_tarief;
   }

   public String getZelfuitvoeren() {
      return zelfuitvoeren;
   }

   /**
    * Accepts only a download whose identifier equals the current layover, so a result for a
    * replaced reference is ignored. A failed download leaves layoverApp unchanged; success records
    * the local path and persists it.
    */
   @Override
   public void handleDownloadedFile(Download d) {
      if (d.getIdentifier().equals(this.layover)) {
         if (d.isGelukt()) {
            this.layoverApp = d.getFileNameAndDirectory();
            this.saveDataToDatabase();
         }
      }
   }

   /**
    * True only for exactly "j"; null, empty or any other value, including "J", gives false.
    */
   public boolean isZelfUitvoeren() {
      return this.zelfuitvoeren != null && ! this.zelfuitvoeren.isEmpty() && this.zelfuitvoeren.equals("j");
   }

   /**
    * Deletes the local layover file while its path is still held, then lets the superclass
    * continue the removal.
    */
   @Override
   public void objectIsBeingRemoved() {
      this.removeFile(this.layoverApp);
      super.objectIsBeingRemoved();
   }

   public void setAdviesprijs(float adviesprijs) {
      this.adviesprijs = adviesprijs;
   }

   public void setBreedte(int breedte) {
      this.breedte = breedte;
   }

   public void setDikte(int dikte) {
      this.dikte = dikte;
   }

   public void setEpochlayover(int epochlayover) {
      this.epochlayover = epochlayover;
   }

   public void setHoogte(int hoogte) {
      this.hoogte = hoogte;
   }

   public void setInkoopprijs(float inkoopprijs) {
      this.inkoopprijs = inkoopprijs;
   }

   public void setInkoopprijsreseller(float inkoopprijsreseller) {
      this.inkoopprijsreseller = inkoopprijsreseller;
   }

   public void setKindid(int kindid) {
      this.kindid = kindid;
   }

   public void setLayover(String layover) {
      this.layover = layover;
   }

   public void setLayoverApp(String layoverApp) {
      this.layoverApp = layoverApp;
   }

   public void setLiggendenstaand(String liggendenstaand) {
      this.liggendenstaand = liggendenstaand;
   }

   public void setNaam(String naam) {
      this.naam = naam;
   }

   public void setNaam_staand(String naam_staand) {
      this.naam_staand = naam_staand;
   }

   public void setOphangsystemen(String ophangsystemen) {
      this.ophangsystemen = ophangsystemen;
   }

   public void setSnappic_wd_producten_formatenid(String snappic_wd_producten_formatenid) {
      this.snappic_wd_producten_formatenid = snappic_wd_producten_formatenid;
   }

   public void setStandaard_ophangsysteem(int standaard_ophangsysteem) {
      this.standaard_ophangsysteem = standaard_ophangsysteem;
   }

   public void setVeldid(int veldid) {
      this.veldid = veldid;
   }

   public void setVerzendkosten_tarief(int verzendkosten_tarief) {
      this.verzendkosten_tarief = verzendkosten_tarief;
   }

   public void setZelfuitvoeren(String zelfuitvoeren) {
      this.zelfuitvoeren = zelfuitvoeren;
   }

   @Override
   protected void loadDataWithJSONObject(JSONObject jsonObject) {
      // The epoch is read before the superclass load so that a higher value afterwards can be
      // detected. For example, stored 5 and loaded 7 deletes the old file and clears the path.
      int epoch_layover = this.epochlayover;
      super.loadDataWithJSONObject(jsonObject);
      if (epoch_layover < this.epochlayover) {
         this.removeFile(this.layoverApp);
         this.layoverApp = null;
      }
      // Runs even when the epoch did not change, so a layover that never finished downloading is
      // retried on every load. getDownloadLayover cannot return null here, because layoverApp is
      // null and layover is non-empty.
      if (this.layoverApp == null) {
         if (this.layover != null && !this.layover.equals("")) {
            DownloadHandler.downloadFile(this.getDownloadLayover());
         }
      }
   }
}
