/*
 * Holds one WanddecoratieMateriaal record with a naam, texts and an optional image, loaded from
 * JSON or a cursor through SnappicEpochDataClass. afbeelding holds the image reference and
 * afbeeldingApp its downloaded local path. A JSON load that raises epochafbeelding discards the
 * local file, and a missing local copy triggers a download from getDownloadAfbeelding.
 * handleDownloadedFile records and saves the path once that download succeeds, and
 * objectIsBeingRemoved deletes the file.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieMateriaal extends SnappicEpochDataClass {

   private String afbeelding;
   private String afbeeldingApp;
   private int epochafbeelding;
   private String inleiding;
   private String naam;
   private String omschrijving;
   private String snappic_wd_materialenid;
   private int veldid;

   public WanddecoratieMateriaal() {
      super("veldid");
   }

   public WanddecoratieMateriaal(JSONObject jsonObject) {
      super(jsonObject, "veldid");
   }

   public WanddecoratieMateriaal(JSONObject jsonObject, String identifierName) {
      super(jsonObject,identifierName);
   }

   public WanddecoratieMateriaal(Cursor c) {
      super(c, "veldid");
   }

   public WanddecoratieMateriaal(Cursor c, String identifierName) {
      super(c,identifierName);
   }

   /**
    * Sorts by naam in String natural order, which is case-sensitive. A null naam on either side
    * throws NullPointerException, and another must be a WanddecoratieMateriaal.
    */
   @Override
   public int compareTo(BaseObject another) {
      return this.naam.compareTo(((WanddecoratieMateriaal)another).getNaam());
   }

   public String getAfbeelding() {
      return afbeelding;
   }

   public String getAfbeeldingApp() {
      return afbeeldingApp;
   }

   /**
    * Returns null unless an image reference exists and no local copy is recorded, so calling it
    * again after a successful download returns null.
    */
   public Download getDownloadAfbeelding() {
      Download d = null;
      if (this.afbeelding != null && ! this.afbeelding.equals("")) {
         if (this.afbeeldingApp == null || this.afbeeldingApp.equals("")) {
            d = new Download(this.getDefaultFileName("_aan", this.veldid), this.getClass().toString(), this.afbeelding);
            d.setInstance(this);
         }
      }
      return d;
   }

   public int getEpochafbeelding() {
      return epochafbeelding;
   }

   public String getInleiding() {
      return inleiding;
   }

   public String getNaam() {
      return naam;
   }

   public String getOmschrijving() {
      return omschrijving;
   }

   public String getSnappic_wd_materialenid() {
      return snappic_wd_materialenid;
   }

   public int getVeldid() {
      return veldid;
   }

   /**
    * Downloads for any other reference, and failed downloads, are ignored. Only a success for the
    * current afbeelding stores the path and saves the record.
    */
   @Override
   public void handleDownloadedFile(Download d) {
      if (d.getIdentifier().equals(this.afbeelding)) {
         if (d.isGelukt()) {
            this.afbeeldingApp = d.getFileNameAndDirectory();
            this.saveDataToDatabase();
         }
      }
   }

   @Override
   public void objectIsBeingRemoved() {
      // The file is removed before the superclass removal runs, while afbeeldingApp still holds
      // the path.
      this.removeFile(this.afbeeldingApp);
      super.objectIsBeingRemoved();
   }

   public void setAfbeelding(String afbeelding) {
      this.afbeelding = afbeelding;
   }

   public void setAfbeeldingApp(String afbeeldingApp) {
      this.afbeeldingApp = afbeeldingApp;
   }

   public void setEpochafbeelding(int epochafbeelding) {
      this.epochafbeelding = epochafbeelding;
   }

   public void setInleiding(String inleiding) {
      this.inleiding = inleiding;
   }

   public void setNaam(String naam) {
      this.naam = naam;
   }

   public void setOmschrijving(String omschrijving) {
      this.omschrijving = omschrijving;
   }

   public void setSnappic_wd_materialenid(String snappic_wd_materialenid) {
      this.snappic_wd_materialenid = snappic_wd_materialenid;
   }

   public void setVeldid(int veldid) {
      this.veldid = veldid;
   }

   @Override
   protected void loadDataWithJSONObject(JSONObject jsonObject) {
      // The epoch is captured before loading. Stored 3 and loaded 4 removes the old local image
      // and clears its path, so the block below downloads it again.
      int epoch_afbeelding = this.epochafbeelding;
      super.loadDataWithJSONObject(jsonObject);
      if (epoch_afbeelding < this.epochafbeelding) {
         this.removeFile(this.afbeeldingApp);
         this.afbeeldingApp = null;
      }
      // Also retries, on every JSON load, an image that was never stored locally.
      if (this.afbeeldingApp == null) {
         if (this.afbeelding != null && !this.afbeelding.equals("")) {
            DownloadHandler.downloadFile(this.getDownloadAfbeelding());
         }
      }
   }
}
