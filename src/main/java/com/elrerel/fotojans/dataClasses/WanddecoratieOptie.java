/*
 * Holds one WanddecoratieOptie record with naam, texts, prijs, tonenbij and an optional image,
 * loaded from JSON or a cursor through SnappicEpochDataClass. The image reference lives in
 * afbeelding and its local copy path in afbeeldingApp. On each JSON load, a risen epochafbeelding
 * removes the local copy, and a missing copy starts a download from getDownloadAfbeelding.
 * handleDownloadedFile fills in and saves the path after a successful download, and
 * objectIsBeingRemoved deletes the file.
 */
package com.elrerel.fotojans.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.download.Download;
import com.elrerel.download.DownloadHandler;
import com.elrerel.fotojans.mainClasses.SnappicEpochDataClass;

import org.json.JSONObject;

public class WanddecoratieOptie extends SnappicEpochDataClass {

   private String afbeelding;
   private String afbeeldingApp;
   private int epochafbeelding;
   private String inleiding;
   private String naam;
   private String omschrijving;
   private float prijs;
   private String snappic_wd_optiesid;
   private String tonenbij;
   private int veldid;

   public WanddecoratieOptie() {
      super("veldid");
   }

   public WanddecoratieOptie(JSONObject jsonObject) {
      super(jsonObject, "veldid");
   }

   public WanddecoratieOptie(JSONObject jsonObject, String identifierName) {
      super(jsonObject,identifierName);
   }

   public WanddecoratieOptie(Cursor c) {
      super(c, "veldid");
   }

   public WanddecoratieOptie(Cursor c, String identifierName) {
      super(c,identifierName);
   }

   /**
    * Compares by naam with String.compareTo, so "B" sorts before "a". Null names throw
    * NullPointerException, and another must be a WanddecoratieOptie.
    */
   @Override
   public int compareTo(BaseObject another) {
      return this.naam.compareTo(((WanddecoratieOptie)another).getNaam());
   }

   public String getAfbeelding() {
      return afbeelding;
   }

   public String getAfbeeldingApp() {
      return afbeeldingApp;
   }

   /**
    * Returns null when there is no image reference or a local copy is already recorded, so it does
    * not download the same image twice.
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

   public String getSnappic_wd_optiesid() {
      return snappic_wd_optiesid;
   }

   public String getTonenbij() {
      return tonenbij;
   }

   public int getVeldid() {
      return veldid;
   }

   /**
    * Downloads for other references are ignored. A successful download for the current afbeelding
    * sets afbeeldingApp and persists the record right away.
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
      // Runs before super.objectIsBeingRemoved so the stored path is still available for deleting
      // the local file.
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

   public void setSnappic_wd_optiesid(String snappic_wd_optiesid) {
      this.snappic_wd_optiesid = snappic_wd_optiesid;
   }

   public void setTonenbij(String tonenbij) {
      this.tonenbij = tonenbij;
   }

   public void setVeldid(int veldid) {
      this.veldid = veldid;
   }

   @Override
   protected void loadDataWithJSONObject(JSONObject jsonObject) {
      // The old epoch is kept so a rise can be seen after the superclass load. For example, 10
      // before and 11 after removes the local image and clears afbeeldingApp.
      int epoch_afbeelding = this.epochafbeelding;
      super.loadDataWithJSONObject(jsonObject);
      if (epoch_afbeelding < this.epochafbeelding) {
         this.removeFile(this.afbeeldingApp);
         this.afbeeldingApp = null;
      }
      // With afbeeldingApp null and a non-empty afbeelding, getDownloadAfbeelding returns a
      // download. This happens after an epoch rise and also when no earlier download has
      // succeeded.
      if (this.afbeeldingApp == null) {
         if (this.afbeelding != null && !this.afbeelding.equals("")) {
            DownloadHandler.downloadFile(this.getDownloadAfbeelding());
         }
      }
   }
}
