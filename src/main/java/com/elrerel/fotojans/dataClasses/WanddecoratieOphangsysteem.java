/*
 * Holds one WanddecoratieOphangsysteem record with naam, texts, a prijs with its soortprijs, and
 * an optional image, loaded from JSON or a cursor through SnappicEpochDataClass. afbeelding is the
 * image reference and afbeeldingApp the downloaded local path; both are kept in step by
 * epochafbeelding. Each JSON load discards the local file when that epoch rises, then requests a
 * download through getDownloadAfbeelding if no local path remains. handleDownloadedFile stores the
 * path on success and saves, and objectIsBeingRemoved deletes the file.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieOphangsysteem extends SnappicEpochDataClass {

   private String afbeelding;
   private String afbeeldingApp;
   private int epochafbeelding;
   private String inleiding;
   private String naam;
   private String omschrijving;
   private float prijs;
   private String snappic_wd_ophangsystemenid;
   private String soortprijs;
   private int veldid;

   public WanddecoratieOphangsysteem() {
      super("veldid");
   }

   public WanddecoratieOphangsysteem(JSONObject jsonObject) {
      super(jsonObject, "veldid");
   }

   public WanddecoratieOphangsysteem(JSONObject jsonObject, String identifierName) {
      super(jsonObject,identifierName);
   }

   public WanddecoratieOphangsysteem(Cursor c) {
      super(c, "veldid");
   }

   public WanddecoratieOphangsysteem(Cursor c, String identifierName) {
      super(c,identifierName);
   }

   /**
    * Alphabetical order on naam, case-sensitive. A null naam on either side throws
    * NullPointerException, and the cast needs another to be a WanddecoratieOphangsysteem.
    */
   @Override
   public int compareTo(BaseObject another) {
      return this.naam.compareTo(((WanddecoratieOphangsysteem)another).getNaam());
   }

   public String getAfbeelding() {
      return afbeelding;
   }

   public String getAfbeeldingApp() {
      return afbeeldingApp;
   }

   /**
    * Builds a download only when afbeelding is non-empty and afbeeldingApp is null or empty; in
    * every other case it returns null.
    */
   public Download getDownloadAfbeelding() {
      Download d = null;
      if (this.afbeelding != null && ! this.afbeelding.equals("")) {
         if (this.afbeeldingApp == null || this.afbeeldingApp.equals("")) {
            d = new Download(this.getDefaultFileName("_aan",this.veldid), this.getClass().toString(), this.afbeelding);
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

   public float getPrijs() {
      return prijs;
   }

   public String getSnappic_wd_ophangsystemenid() {
      return snappic_wd_ophangsystemenid;
   }

   public String getSoortprijs() {
      return soortprijs;
   }

   public int getVeldid() {
      return veldid;
   }

   /**
    * The identifier check drops results for an afbeelding that has since changed. A successful
    * match sets the local path and writes the record with saveDataToDatabase; a failure changes
    * nothing.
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

   /**
    * Local image first, while afbeeldingApp still holds the path, then the superclass removal.
    */
   @Override
   public void objectIsBeingRemoved() {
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

   public void setPrijs(float prijs) {
      this.prijs = prijs;
   }

   public void setSnappic_wd_ophangsystemenid(String snappic_wd_ophangsystemenid) {
      this.snappic_wd_ophangsystemenid = snappic_wd_ophangsystemenid;
   }

   public void setSoortprijs(String soortprijs) {
      this.soortprijs = soortprijs;
   }

   public void setVeldid(int veldid) {
      this.veldid = veldid;
   }

   @Override
   protected void loadDataWithJSONObject(JSONObject jsonObject) {
      // Saved before super.loadDataWithJSONObject so the new epoch can be compared with the old
      // one. For example, 2 before and 3 after deletes the stored image and nulls its path.
      int epoch_afbeelding = this.epochafbeelding;
      super.loadDataWithJSONObject(jsonObject);
      if (epoch_afbeelding < this.epochafbeelding) {
         this.removeFile(this.afbeeldingApp);
         this.afbeeldingApp = null;
      }
      // Reached with a null path either because the epoch rose or because no download has
      // succeeded yet, so an unfinished download is requested again on each load.
      if (this.afbeeldingApp == null) {
         if (this.afbeelding != null && !this.afbeelding.equals("")) {
            DownloadHandler.downloadFile(this.getDownloadAfbeelding());
         }
      }
   }
}
