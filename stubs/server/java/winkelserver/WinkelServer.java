/*
 * Stand-in for the shop's server (and its payment provider), which can't be had here. It serves
 * the app's protocol on loopback for runs and tests: the catalogue
 * from stubs/server/winkel.json, orders, uploads, action codes, push tokens and a payment stand-in
 * whose payments stay open until a test changes them (zetBetaling).
 */
package winkelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WinkelServer {
    public static final String PAD = "/appdata/requestHandler.php";
    /** The catalogue: stubs/server/winkel.json below the working dir (the project root under Maven). */
    public static final Path STANDAARD_DATA = Paths.get(System.getProperty("winkelserver.data", "stubs/server/winkel.json"));

    static final String NIEUW = "STATUS_NIEUW", GEUPLOAD = "STATUS_GEUPLOAD",
        OPENSTAAND = "STATUS_OPENSTAANDE_BETALING", BETAALD = "STATUS_BETAALD",
        OPHALEN = "STATUS_OPHALEN_BESTELLING", IN_BEHANDELING = "STATUS_IN_BEHANDELING",
        VERZONDEN = "STATUS_VERZONDEN", OPHALEN_GEREED = "STATUS_OPHALEN_GEREED",
        OPGEHAALD = "STATUS_OPHALEN_OPGEHAALD";
    static final String FOTOS = "SOORT_BESTELLING_FOTOS", KAART = "SOORT_BESTELLING_ANSICHTKAART",
        WD = "SOORT_BESTELLING_WANDDECORATIE";
    static final Set<String> SOORTEN = Set.of(FOTOS, KAART, WD);
    /** The statuses in which the app may still change an order. */
    static final Set<String> OPEN = Set.of(NIEUW, GEUPLOAD, OPENSTAAND);
    /** The shop's own moves (zetStatus). */
    static final Map<String, Set<String>> WINKEL_STAPPEN = Map.of(
        BETAALD, Set.of(IN_BEHANDELING), OPHALEN, Set.of(IN_BEHANDELING),
        IN_BEHANDELING, Set.of(VERZONDEN, OPHALEN_GEREED), OPHALEN_GEREED, Set.of(OPGEHAALD));
    /**
     * Only these five can be set; Mollie also has pending and authorized, which zetBetaling
     * refuses here.
     */
    static final Set<String> BETAALSTATUSSEN = Set.of("open", "paid", "canceled", "expired", "failed");
    static final Map<String, String> TERUG_NAAR_APP = Map.of("paid", "SUCCESS", "open", "OPEN",
        "canceled", "CANCELLED", "expired", "EXPIRE", "failed", "FAILURE");
    /** ACTIE_PLAATS_BESTELLING fields kept on the order; the money fields are stored as numbers. */
    static final List<String> BESTELVELDEN = List.of("naam", "geslacht", "voornaam", "tussenvoegsel",
        "achternaam", "adres", "postcode", "woonplaats", "land", "email", "telefoon", "aantalfotos",
        "actiecode", "deviceid", "os", "landcode", "merchantafsprakenid", "facebook", "twitter",
        "bestelling_versie", "validefotoids", "valideansichtkaartfotoids", "aflevermethode",
        "vestigingveldid", "verschaalmethode", "contact_opnemen_toegestaan");
    static final List<String> BEDRAGEN = List.of("verzendkosten", "opstartkosten", "envelopkosten",
        "totaalbedrag", "kortingsbedrag", "handlingkosten");
    /** Photos per postcard layout (soort 1..8). */
    static final int[] FOTOS_PER_KAART = {0, 1, 2, 3, 3, 4, 5, 2, 2};

    private final HttpServer http;
    private final ExecutorService pool;
    private final String basis;
    private final JSONObject winkel;
    private final Map<String, byte[]> afbeeldingen = new HashMap<>();

    private final List<String> ontvangenActies = new ArrayList<>();
    private final Map<String, JSONObject> bestellingen = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> uploads = new HashMap<>();
    private final Map<String, JSONObject> betalingen = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private int volgendeBestelling = 1001, volgendeRegel = 9001, volgendeBetaling = 1;

    record Verzoek(Map<String, String> velden, String bestandsnaam, byte[] bestand) {
        String veld(String naam) {
            String waarde = velden.get(naam);
            return waarde == null ? "" : waarde.trim();
        }
    }

    record Antwoord(String response, JSONObject data) {
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the catalogue from the given file. */
    public WinkelServer(int port, Path data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        basis = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            winkel = new JSONObject(Files.readString(data, StandardCharsets.UTF_8).replace("{server}", basis));
            controleerCatalogus();
            maakAfbeeldingen(winkel);
        } catch (IOException | JSONException | RuntimeException e) {
            http.stop(0);
            throw new IOException("winkeldata " + data.toAbsolutePath() + " onbruikbaar: " + e.getMessage(), e);
        }
        pool = Executors.newFixedThreadPool(8, taak -> {
            Thread draad = new Thread(taak, "winkelserver");
            draad.setDaemon(true);
            return draad;
        });
        http.setExecutor(pool);
        http.createContext("/", this::behandel);
        http.start();
    }

    public static WinkelServer start() throws IOException {
        return start(0);
    }

    public static WinkelServer start(int port) throws IOException {
        return new WinkelServer(port, STANDAARD_DATA);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return basis + PAD;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        WinkelServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- inspection and test hooks

    public synchronized List<String> getOntvangenActies() {
        return new ArrayList<>(ontvangenActies);
    }

    /** The stored order with its fields, or null. "betaling" holds its latest payment, if any. */
    public synchronized JSONObject getBestelling(String snappicBestellingId) {
        try {
            return bestellingMetBetaling(snappicBestellingId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject bestellingMetBetaling(String snappicBestellingId) throws JSONException {
        JSONObject bestelling = bestellingen.get(snappicBestellingId);
        if (bestelling == null) {
            return null;
        }
        JSONObject kopie = kopie(bestelling);
        JSONObject betaling = laatsteBetaling(snappicBestellingId);
        if (betaling != null) {
            kopie.put("betaling", kopie(betaling));
        }
        return kopie;
    }

    public synchronized List<JSONObject> getBestellingen() {
        List<JSONObject> lijst = new ArrayList<>();
        for (String id : bestellingen.keySet()) {
            lijst.add(getBestelling(id));
        }
        return lijst;
    }

    public synchronized List<JSONObject> getUploads(String snappicBestellingId) {
        List<JSONObject> lijst = new ArrayList<>();
        try {
            for (JSONObject upload : uploads.getOrDefault(snappicBestellingId, List.of())) {
                lijst.add(kopie(upload));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return lijst;
    }

    public synchronized Map<String, String> getPushTokens() {
        return new LinkedHashMap<>(pushTokens);
    }

    /** Test only: what the payment provider reports for the latest payment of the order. */
    public synchronized void zetBetaling(String snappicBestellingId, String status) {
        if (!BETAALSTATUSSEN.contains(status)) {
            throw new IllegalArgumentException("onbekende betaalstatus " + status);
        }
        JSONObject betaling = laatsteBetaling(snappicBestellingId);
        if (betaling == null) {
            throw new IllegalStateException("bestelling " + snappicBestellingId + " heeft geen betaling");
        }
        zet(betaling, "status", status);
    }

    /** Test only: the shop moves an order on (BETAALD/OPHALEN -> IN_BEHANDELING -> ...). */
    public synchronized void zetStatus(String snappicBestellingId, String status) {
        JSONObject bestelling = bestellingen.get(snappicBestellingId);
        if (bestelling == null) {
            throw new IllegalArgumentException("onbekende bestelling " + snappicBestellingId);
        }
        try {
            synchroniseer(bestelling);
            String huidig = bestelling.getString("status");
            if (!WINKEL_STAPPEN.getOrDefault(huidig, Set.of()).contains(status)) {
                throw new IllegalStateException("van " + huidig + " naar " + status + " mag niet");
            }
            zetStatusIntern(bestelling, status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void zet(JSONObject object, String sleutel, Object waarde) {
        try {
            object.put(sleutel, waarde);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void behandel(HttpExchange uitwisseling) throws IOException {
        try {
            String pad = uitwisseling.getRequestURI().getPath();
            String methode = uitwisseling.getRequestMethod();
            if (pad.equals(PAD) && methode.equals("POST")) {
                stuur(uitwisseling, 200, "application/json; charset=UTF-8", alleenAscii(verwerk(leesVerzoek(uitwisseling)).toString()));
            } else if (pad.startsWith("/img/") && afbeeldingen.containsKey(pad.substring(5))) {
                stuur(uitwisseling, 200, "image/png", afbeeldingen.get(pad.substring(5)));
            } else if (pad.startsWith("/pay/")) {
                betaalpagina(uitwisseling, pad.substring(5));
            } else if (pad.equals("/")) {
                stuur(uitwisseling, 200, "text/html; charset=UTF-8", "<html><body><h1>Fotowinkel</h1><p>Stand-in winkelserver.</p></body></html>");
            } else {
                stuur(uitwisseling, 404, "text/plain; charset=UTF-8", "niet gevonden");
            }
        } catch (RuntimeException | JSONException e) {
            stuur(uitwisseling, 500, "text/plain; charset=UTF-8", "fout: " + e);
        } finally {
            uitwisseling.close();
        }
    }

    private static void stuur(HttpExchange uitwisseling, int code, String type, String tekst) throws IOException {
        stuur(uitwisseling, code, type, tekst.getBytes(StandardCharsets.UTF_8));
    }

    private static void stuur(HttpExchange uitwisseling, int code, String type, byte[] inhoud) throws IOException {
        uitwisseling.getResponseHeaders().set("Content-Type", type);
        uitwisseling.sendResponseHeaders(code, inhoud.length == 0 ? -1 : inhoud.length);
        try (OutputStream uit = uitwisseling.getResponseBody()) {
            uit.write(inhoud);
        }
    }

    /** GET /pay/<id> shows the checkout page; GET /pay/<id>/return sends the browser back to the app. */
    private void betaalpagina(HttpExchange uitwisseling, String rest) throws IOException, JSONException {
        boolean terug = rest.endsWith("/return");
        String id = terug ? rest.substring(0, rest.length() - "/return".length()) : rest;
        JSONObject betaling;
        String bestelnummer;
        synchronized (this) {
            betaling = betalingen.containsKey(id) ? kopie(betalingen.get(id)) : null;
            JSONObject bestelling = betaling == null ? null : bestellingen.get(betaling.getString("snappic_bestellingid"));
            bestelnummer = bestelling == null ? "" : bestelling.optString("bestelnummer");
        }
        if (betaling == null) {
            stuur(uitwisseling, 404, "text/plain; charset=UTF-8", "onbekende betaling");
        } else if (terug) {
            uitwisseling.getResponseHeaders().set("Location", "fotojansmollie://betaling/" + TERUG_NAAR_APP.get(betaling.getString("status")));
            uitwisseling.sendResponseHeaders(302, -1);
        } else {
            stuur(uitwisseling, 200, "text/html; charset=UTF-8", String.format(
                "<html><body><h1>Betalen</h1><p>Bestelling %s, bedrag &euro; %.2f, methode %s %s</p>"
                    + "<p>Status: %s</p><p><a href=\"/pay/%s/return\">Terug naar de app</a></p></body></html>",
                bestelnummer, betaling.getDouble("bedrag"), betaling.getString("method"),
                betaling.getString("issuer"), betaling.getString("status"), id));
        }
    }

    private static Verzoek leesVerzoek(HttpExchange uitwisseling) throws IOException {
        byte[] body;
        try (InputStream in = uitwisseling.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = uitwisseling.getRequestHeaders().getFirst("Content-Type");
        Matcher grens = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && grens.find()) {
            return leesMultipart(body, grens.group(1));
        }
        Map<String, String> velden = new LinkedHashMap<>();
        for (String paar : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (!paar.isEmpty()) {
                int is = paar.indexOf('=');
                velden.put(URLDecoder.decode(is < 0 ? paar : paar.substring(0, is), StandardCharsets.UTF_8),
                    is < 0 ? "" : URLDecoder.decode(paar.substring(is + 1), StandardCharsets.UTF_8));
            }
        }
        return new Verzoek(velden, null, null);
    }

    /** The app writes text parts with writeBytes (one byte per char), so this reads ISO-8859-1. */
    static Verzoek leesMultipart(byte[] body, String grens) {
        String tekst = new String(body, StandardCharsets.ISO_8859_1), scheiding = "--" + grens;
        Pattern naamPatroon = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
        Pattern bestandPatroon = Pattern.compile("filename=\"([^\"]*)\"");
        Map<String, String> velden = new LinkedHashMap<>();
        String bestandsnaam = null;
        byte[] bestand = null;
        int positie = tekst.indexOf(scheiding);
        while (positie >= 0 && !tekst.startsWith("--", positie + scheiding.length())) {
            int begin = positie + scheiding.length();
            begin += tekst.startsWith("\r\n", begin) ? 2 : 0;
            int einde = tekst.indexOf("\r\n" + scheiding, begin);
            if (einde < 0) {
                break;
            }
            String deel = tekst.substring(begin, einde);
            int kop = deel.indexOf("\r\n\r\n");
            if (kop >= 0) {
                String koppen = deel.substring(0, kop), inhoud = deel.substring(kop + 4);
                Matcher naam = naamPatroon.matcher(koppen), bestandNaam = bestandPatroon.matcher(koppen);
                if (bestandNaam.find()) {
                    bestandsnaam = bestandNaam.group(1);
                    bestand = inhoud.getBytes(StandardCharsets.ISO_8859_1);
                } else if (naam.find()) {
                    velden.put(naam.group(1), inhoud);
                }
            }
            positie = einde + 2;
        }
        return new Verzoek(velden, bestandsnaam, bestand);
    }

    /** Runs the actions of one request in the listed order; every listed name gets one answer. */
    JSONObject verwerk(Verzoek verzoek) throws JSONException {
        JSONArray antwoorden = new JSONArray();
        for (String actie : verzoek.veld("actions").split(",")) {
            actie = actie.trim();
            if (actie.isEmpty()) {
                continue;
            }
            Antwoord antwoord;
            synchronized (this) {
                ontvangenActies.add(actie);
                try {
                    antwoord = voerUit(actie, verzoek);
                } catch (RuntimeException | JSONException e) {
                    antwoord = new Antwoord("ongeldig_verzoek", new JSONObject().put("fout", String.valueOf(e)));
                }
            }
            antwoorden.put(new JSONObject().put("action", actie).put("response", antwoord.response()).put("data", antwoord.data()));
        }
        return new JSONObject().put("responses", antwoorden);
    }

    private Antwoord voerUit(String actie, Verzoek v) throws JSONException {
        switch (actie) {
            case "ACTIE_HAAL_INSTELLINGEN": return ok(kopie(winkel.getJSONObject("instellingen")));
            case "ACTIE_HAAL_FORMATEN": return ok(metIds("formaten", lijst("formaten")));
            case "ACTIE_HAAL_TEKSTEN": return metEpoch("teksten");
            case "ACTIE_HAAL_VERTALINGEN": return metEpoch("vertalingen");
            case "ACTIE_HAAL_VERZENDKOSTEN": return landen();
            case "ACTIE_HAAL_ENVELOPPEN": return ok(new JSONObject().put("enveloppen", lijst("enveloppen")));
            case "ACTIE_HAAL_RECLAME": return ok(metIds("reclames", lijst("reclames")));
            case "ACTIE_HAAL_VESTIGINGEN": return ok(metIds("vestigingen", lijst("vestigingen")));
            case "ACTIE_HAAL_STAFFELS": return ok(metIds("staffels", lijst("staffels")));
            case "ACTIE_HAAL_ONTWERPEN": return ontwerpen();
            case "ACTIE_WD_HAAL_AFWERKINGEN": return ok(metIds("records", lijst("afwerkingen")));
            case "ACTIE_WD_HAAL_MATERIALEN": return ok(metIds("records", lijst("materialen")));
            case "ACTIE_WD_HAAL_OPHANGSYSTEMEN": return ok(metIds("records", lijst("ophangsystemen")));
            case "ACTIE_WD_HAAL_OPTIES": return ok(metIds("records", lijst("opties")));
            case "ACTIE_WD_HAAL_PRODUCTEN": return producten();
            case "ACTIE_WD_HAAL_UITVOERINGEN": return kinderen(v, "uitvoeringen", "producten");
            case "ACTIE_WD_HAAL_FORMATEN": return kinderen(v, "wdformaten", "uitvoeringen");
            case "ACTIE_WD_HAAL_VALIDE_MATERIALEN_PRODUCTEN": return ok(new JSONObject()
                .put("materialenvalideids", winkel.getJSONArray("validematerialen").toString())
                .put("productenvalideids", winkel.getJSONArray("valideproducten").toString()));
            case "ACTIE_PLAATS_BESTELLING": return plaatsBestelling(v);
            case "ACTIE_CONTROLEER_ACTIECODE": return controleerActiecode(v);
            case "ACTIE_HAAL_INFO_BESTELLING": return infoBestelling(v);
            case "ACTIE_UPDATE_STATUS_BESTELLING": return updateStatus(v);
            case "ACTIE_PLAATS_ANSICHTKAARTDATA": return plaatsKaartdata(v);
            case "ACTIE_PLAATS_WANDDECORATIEDATA": return plaatsWanddecoratiedata(v);
            case "ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE": return upload(v, actie, FOTOS);
            case "ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE": return upload(v, actie, KAART);
            case "ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE": return upload(v, actie, WD);
            case "ACTIE_UPDATE_PUSH": return updatePush(v);
            case "MOLLIE_GET_BETAALMETHODEN": return ok(new JSONObject().put("betaalmethoden", lijst("betaalmethoden")));
            case "MOLLIE_GET_BANKEN": return ok(new JSONObject().put("banken", lijst("banken")));
            case "ACTIE_IDEAL_HAAL_BANKEN": return legacyBanken();
            case "MOLLIE_INITIEER_BETALING":
            case "ACTIE_IDEAL_INITIEER_BETALING": return initieerBetaling(v);
            case "ACTIE_ANNULEER_BETALING": return annuleerBetaling(v);
            case "ACTIE_UPDATE_BESTELLING_NAAR_OPHALEN_IN_DE_WINKEL": return naarOphalen(v);
            default: return fout("onbekende_actie", new JSONObject());
        }
    }

    // ---------------------------------------------------------------- catalogue

    private Antwoord landen() throws JSONException {
        JSONArray landen = new JSONArray();
        for (JSONObject land : objecten(lijst("landen"))) {
            landen.put(land.put("valideverzendkostenids", ids(land.getJSONArray("verzendkosten"))));
        }
        return ok(metIds("landen", landen));
    }

    /** Texts and translations: all records, the valid ids and the list's epoch (the app keeps it). */
    private Antwoord metEpoch(String naam) throws JSONException {
        JSONObject lijst = winkel.getJSONObject(naam);
        return ok(metIds(naam, new JSONArray(lijst.getJSONArray("records").toString())).put("epoch", lijst.getInt("epoch")));
    }

    private Antwoord ontwerpen() throws JSONException {
        JSONArray records = new JSONArray();
        for (JSONObject ontwerp : objecten(lijst("ontwerpen"))) {
            JSONArray vlakken = (JSONArray) ontwerp.remove("fotovlakken");
            records.put(new JSONObject().put("ontwerpid", ontwerp.getInt("veldid")).put("ontwerp", ontwerp)
                .put("fotovlakken", vlakken).put("fotovlakkenValideIds", ids(vlakken)));
        }
        return ok(new JSONObject().put("records", records).put("valideids", ids(lijst("ontwerpen"))));
    }

    private Antwoord producten() throws JSONException {
        JSONArray records = new JSONArray();
        for (JSONObject product : objecten(lijst("producten"))) {
            JSONArray plaatjes = (JSONArray) product.remove("afbeeldingen");
            JSONArray informatie = (JSONArray) product.remove("informatie");
            records.put(new JSONObject().put("productid", product.getInt("veldid")).put("product", product)
                .put("afbeeldingen", plaatjes).put("afbeeldingenValideIds", ids(plaatjes))
                .put("informatie", informatie).put("informatieValideIds", ids(informatie)));
        }
        return ok(new JSONObject().put("records", records).put("valideids", ids(lijst("producten"))));
    }

    /** Records of one parent (kindid), with the kindid echoed also on failure. */
    private Antwoord kinderen(Verzoek v, String soort, String ouders) throws JSONException {
        JSONObject data = new JSONObject().put("kindid", v.veld("kindid"));
        if (!v.veld("kindid").matches("\\d+")) {
            return fout("kindid_ontbreekt", data);
        }
        int kindid = Integer.parseInt(v.veld("kindid"));
        data.put("kindid", kindid);
        if (!veldids(winkel.getJSONArray(ouders)).contains(kindid)) {
            return fout("onbekend_kindid", data);
        }
        JSONArray records = new JSONArray();
        for (JSONObject record : objecten(lijst(soort))) {
            if (record.getInt("kindid") == kindid) {
                records.put(record);
            }
        }
        data.put("records", records).put("valideids", ids(records));
        return ok(data);
    }

    private Antwoord legacyBanken() throws JSONException {
        JSONArray banken = new JSONArray();
        for (JSONObject bank : objecten(lijst("banken"))) {
            banken.put(new JSONObject().put("land", "Nederland").put("issuerid", bank.getString("id")).put("banknaam", bank.getString("name")));
        }
        return ok(new JSONObject().put("banken", banken));
    }

    // ---------------------------------------------------------------- orders

    private Antwoord plaatsBestelling(Verzoek v) throws JSONException {
        String soort = v.veld("soort"), id = v.veld("snappic_bestellingid");
        JSONObject data = new JSONObject().put("soort", soort).put("snappic_bestellingid", id);
        if (!SOORTEN.contains(soort)) {
            return fout("onbekende_soort", data);
        }
        Map<String, Double> bedragen = new HashMap<>();
        for (String veld : BEDRAGEN) {
            Double bedrag = bedrag(v.veld(veld));
            if (bedrag == null) {
                return fout("ongeldig_bedrag", data.put("veld", veld));
            }
            bedragen.put(veld, bedrag);
        }
        JSONObject bestelling = bestellingen.get(id);
        if (bestelling != null) {
            synchroniseer(bestelling);
            if (!bestelling.getString("soort").equals(soort)) {
                return fout("verkeerde_soort", data);
            }
            if (!OPEN.contains(bestelling.getString("status"))) {
                return fout("bestelling_afgerond", data.put("status", bestelling.getString("status")));
            }
            annuleerOpenBetaling(id);
            zetStatusIntern(bestelling, NIEUW);
        } else {
            int nummer = volgendeBestelling++;
            id = String.valueOf(nummer);
            bestelling = new JSONObject().put("snappic_bestellingid", id)
                .put("bestelnummer", String.format("BN-%06d", nummer)).put("soort", soort)
                .put("aangemaakt", LocalDateTime.now().toString()).put("statussen", new JSONArray());
            bestellingen.put(id, bestelling);
            zetStatusIntern(bestelling, NIEUW);
        }
        for (String veld : BESTELVELDEN) {
            if (v.velden().containsKey(veld)) {
                bestelling.put(veld, v.veld(veld));
            }
        }
        for (String veld : BEDRAGEN) {
            bestelling.put(veld, bedragen.get(veld));
        }
        // The minimum amount is the app's own check, on the goods before the staffel reduction,
        // which the order does not carry; here the code must be known and valid today.
        String code = v.veld("actiecode");
        boolean geldig = code.isEmpty() || zoekActiecode(code) != null;
        bestelling.put("waardebongeldig", geldig ? "WAARDEBON_GELDIG" : "WAARDEBON_ONGELDIG");
        return ok(data.put("snappic_bestellingid", id).put("bestelnummer", bestelling.getString("bestelnummer"))
            .put("waardebongeldig", bestelling.getString("waardebongeldig")));
    }

    private Antwoord controleerActiecode(Verzoek v) throws JSONException {
        JSONObject actiecode = zoekActiecode(v.veld("actiecode"));
        if (actiecode == null) {
            return fout("actiecode_ongeldig", new JSONObject().put("actiecode", v.veld("actiecode")));
        }
        JSONObject data = new JSONObject();
        for (String veld : List.of("actiecode", "soortcode", "kortingsbedrag", "kortingspercentage",
            "minimaalbestelbedrag", "omschrijving", "merchantafsprakenid")) {
            data.put(veld, actiecode.get(veld));
        }
        return ok(data);
    }

    /** The known code (case and spaces ignored) if it is valid today, else null. */
    private JSONObject zoekActiecode(String code) throws JSONException {
        String vandaag = LocalDate.now().toString();
        for (JSONObject actiecode : objecten(lijst("actiecodes"))) {
            String van = actiecode.optString("geldigvan"), tot = actiecode.optString("geldigtot");
            if (actiecode.getString("actiecode").equalsIgnoreCase(code.trim())
                && (van.isEmpty() || van.compareTo(vandaag) <= 0) && (tot.isEmpty() || tot.compareTo(vandaag) >= 0)) {
                return actiecode;
            }
        }
        return null;
    }

    /** Unknown ids answer "ok" with STATUS_NIEUW, so the app's start screen does not wait forever. */
    private Antwoord infoBestelling(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject bestelling = bestellingen.get(id);
        if (bestelling == null) {
            return ok(new JSONObject().put("snappic_bestellingid", id).put("status", NIEUW));
        }
        synchroniseer(bestelling);
        return ok(new JSONObject().put("snappic_bestellingid", id).put("status", bestelling.getString("status"))
            .put("bestelnummer", bestelling.getString("bestelnummer")));
    }

    private Antwoord updateStatus(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid"), status = v.veld("status");
        JSONObject data = new JSONObject().put("snappic_bestellingid", id);
        JSONObject bestelling = bestellingen.get(id);
        if (bestelling == null) {
            return fout("onbekende_bestelling", data);
        }
        synchroniseer(bestelling);
        String huidig = bestelling.getString("status");
        data.put("status", huidig);
        if (status.equals(GEUPLOAD) && (huidig.equals(NIEUW) || huidig.equals(GEUPLOAD))) {
            String ontbreekt = ontbrekendeFotos(bestelling);
            if (!ontbreekt.isEmpty()) {
                return fout("fotos_ontbreken", data.put("ontbrekendefotoids", ontbreekt));
            }
        } else if (!(status.equals(NIEUW) && OPEN.contains(huidig))) {
            return fout("status_niet_toegestaan", data);
        }
        annuleerOpenBetaling(id);
        zetStatusIntern(bestelling, status);
        return ok(data.put("status", status));
    }

    /** Photo orders announce their photos (validefotoids); this lists those not uploaded yet. */
    private String ontbrekendeFotos(JSONObject bestelling) throws JSONException {
        if (!bestelling.getString("soort").equals(FOTOS)) {
            return "";
        }
        Set<String> ontvangen = new HashSet<>();
        for (JSONObject upload : uploads.getOrDefault(bestelling.getString("snappic_bestellingid"), List.of())) {
            ontvangen.add(upload.optString("fotoid"));
        }
        StringBuilder ontbreekt = new StringBuilder();
        for (String fotoid : bestelling.optString("validefotoids").split(",")) {
            if (!fotoid.trim().isEmpty() && !ontvangen.contains(fotoid.trim())) {
                ontbreekt.append(ontbreekt.length() > 0 ? "," : "").append(fotoid.trim());
            }
        }
        return ontbreekt.toString();
    }

    /** Refuses (non-null) unless the order exists, is of this kind and is still being put together (NIEUW). */
    private static Antwoord nietBewerkbaar(JSONObject bestelling, String soort, JSONObject data) throws JSONException {
        if (bestelling == null) {
            return fout("onbekende_bestelling", data);
        } else if (!bestelling.getString("soort").equals(soort)) {
            return fout("verkeerde_soort", data);
        } else if (!bestelling.getString("status").equals(NIEUW)) {
            return fout("status_niet_toegestaan", data.put("status", bestelling.getString("status")));
        }
        return null;
    }

    private Antwoord plaatsKaartdata(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject data = new JSONObject().put("snappic_bestellingid", id);
        JSONObject bestelling = bestellingen.get(id);
        Antwoord weigering = nietBewerkbaar(bestelling, KAART, data);
        if (weigering != null) {
            return weigering;
        }
        JSONArray kaarten = new JSONArray(v.veld("ansichtkaarten"));
        if (kaarten.length() == 0) {
            return fout("ongeldige_kaartdata", data);
        }
        for (int i = 0; i < kaarten.length(); i++) {
            JSONObject kaart = kaarten.optJSONObject(i);
            int soort = kaart == null ? 0 : kaart.optInt("soort");
            if (soort < 1 || soort >= FOTOS_PER_KAART.length || !kaart.has("appansichtkaartenid")
                || kaart.optJSONArray("afleveradressen") == null || kaart.getJSONArray("afleveradressen").length() == 0) {
                return fout("ongeldige_kaartdata", data);
            }
        }
        bestelling.put("ansichtkaarten", kaarten);
        return ok(data);
    }

    private Antwoord plaatsWanddecoratiedata(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject data = new JSONObject().put("snappic_bestellingid", id);
        JSONObject bestelling = bestellingen.get(id);
        Antwoord weigering = nietBewerkbaar(bestelling, WD, data);
        if (weigering != null) {
            return weigering;
        }
        JSONArray regels = new JSONArray(v.veld("wanddecoratieregels"));
        if (regels.length() == 0) {
            return fout("geen_regels", data);
        }
        Map<String, String> verwijzingen = Map.of("materiaalid", "materialen", "productid", "producten",
            "uitvoeringid", "uitvoeringen", "formaatid", "wdformaten", "ontwerpid", "ontwerpen",
            "ophangsystemen", "ophangsystemen", "afwerking", "afwerkingen", "opties", "opties");
        Map<Integer, Integer> bestaand = new HashMap<>();
        for (JSONObject regel : objecten(bestelling.optJSONArray("wanddecoratieregels"))) {
            bestaand.put(regel.getInt("appid"), regel.getInt("veldid"));
        }
        JSONArray appidveldid = new JSONArray();
        for (int i = 0; i < regels.length(); i++) {
            JSONObject regel = regels.getJSONObject(i);
            for (Map.Entry<String, String> verwijzing : verwijzingen.entrySet()) {
                String waarde = regel.optString(verwijzing.getKey());
                boolean verplicht = Set.of("productid", "uitvoeringid", "formaatid").contains(verwijzing.getKey());
                for (String snappicId : waarde.split(",")) {
                    if ((verplicht || !snappicId.isEmpty()) && !snappicIds(verwijzing.getValue()).contains(snappicId)) {
                        return fout("onbekend_onderdeel", data.put("regel", i).put("veld", verwijzing.getKey()).put("waarde", waarde));
                    }
                }
            }
            if (!regel.has("appid") || regel.optInt("aantal") < 1) {
                return fout("ongeldige_regel", data.put("regel", i));
            }
            Integer veldid = bestaand.get(regel.getInt("appid"));
            regel.put("veldid", veldid != null ? veldid : volgendeRegel++);
            appidveldid.put(new JSONObject().put("appid", regel.getInt("appid")).put("veldid", regel.getInt("veldid")));
        }
        bestelling.put("wanddecoratieregels", regels);
        return ok(data.put("appidveldid", appidveldid));
    }

    /** One photo of an order (multipart); a later copy of the same photo replaces the earlier one. */
    private Antwoord upload(Verzoek v, String actie, String soort) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject data = new JSONObject().put("snappic_bestellingid", id).put("fotoid", v.veld("fotoid"));
        if (soort.equals(WD)) {
            data.put("wanddecoratieregelveldid", v.veld("wanddecoratieregelveldid"));
        }
        JSONObject bestelling = bestellingen.get(id);
        Antwoord weigering = nietBewerkbaar(bestelling, soort, data);
        if (weigering != null) {
            return weigering;
        }
        int fotoid = v.veld("fotoid").matches("\\d+") ? Integer.parseInt(v.veld("fotoid")) : 0;
        if (fotoid <= 0) {
            return fout("ongeldig_fotoid", data);
        }
        data.put("fotoid", fotoid);
        byte[] bestand = v.bestand();
        if (bestand != null && v.veld("metbase64encoding").equals("true")) {
            bestand = Base64.getMimeDecoder().decode(new String(bestand, StandardCharsets.ISO_8859_1).trim());
        }
        if (bestand == null || bestand.length == 0) {
            return fout("geen_bestand", data);
        }
        JSONObject upload = new JSONObject().put("actie", actie).put("soort", soort);
        for (Map.Entry<String, String> veld : v.velden().entrySet()) {
            if (!Set.of("actions", "huidigeversie", "appnaam", "os", "whitelabelid").contains(veld.getKey())) {
                upload.put(veld.getKey(), veld.getValue());
            }
        }
        if (soort.equals(FOTOS)) {
            if (!("," + bestelling.optString("validefotoids") + ",").contains("," + fotoid + ",")) {
                return fout("onbekende_foto", data);
            }
            JSONArray formaten = formaten(v.veld("jsondata"));
            if (formaten == null || formaten.length() == 0) {
                return fout("ongeldige_jsondata", data);
            }
            upload.put("formaten", formaten);
        } else if (soort.equals(KAART)) {
            JSONObject kaart = bestelling.optJSONArray("ansichtkaarten") == null ? null
                : bestelling.getJSONArray("ansichtkaarten").getJSONObject(0);
            if (kaart == null) {
                return fout("geen_kaartdata", data);
            }
            if (!kaart.optString("appansichtkaartenid").equals(v.veld("appansichtkaartenid"))
                || !v.veld("positie").matches("\\d+") || Integer.parseInt(v.veld("positie")) > FOTOS_PER_KAART[kaart.getInt("soort")]) {
                return fout("ongeldige_positie", data);
            }
        } else {
            boolean bekend = false;
            for (JSONObject regel : objecten(bestelling.optJSONArray("wanddecoratieregels"))) {
                bekend |= String.valueOf(regel.getInt("veldid")).equals(v.veld("wanddecoratieregelveldid"));
            }
            if (!bekend) {
                return fout("onbekende_regel", data);
            }
            data.put("wanddecoratieregelveldid", Integer.parseInt(v.veld("wanddecoratieregelveldid")));
        }
        upload.put("bestandsnaam", v.bestandsnaam() == null ? "" : v.bestandsnaam()).put("bytes", bestand.length)
            .put("sha256", sha256(bestand));
        List<JSONObject> lijst = uploads.computeIfAbsent(id, sleutel -> new ArrayList<>());
        lijst.removeIf(oud -> List.of("actie", "fotoid", "positie", "wanddecoratieregelveldid", "appansichtkaartenid").stream()
            .allMatch(veld -> oud.optString(veld).equals(upload.optString(veld))));
        lijst.add(upload);
        return ok(data);
    }

    /** The app builds jsondata by hand: empty entries (",,") are dropped before parsing. */
    static JSONArray formaten(String jsondata) {
        try {
            String schoon = jsondata.replaceAll(",\\s*(?=,|\\])", "").replaceAll("\\[\\s*,", "[");
            JSONArray lijst = new JSONObject(schoon).getJSONArray("data");
            JSONArray formaten = new JSONArray();
            for (JSONObject formaat : objecten(lijst)) {
                if (formaat.optInt("formaatid") > 0 && formaat.optInt("aantal") > 0) {
                    formaten.put(formaat);
                }
            }
            return formaten;
        } catch (JSONException e) {
            return null;
        }
    }

    private Antwoord updatePush(Verzoek v) throws JSONException {
        if (v.veld("deviceid").isEmpty()) {
            return fout("geen_deviceid", new JSONObject());
        }
        pushTokens.put(v.veld("deviceid"), v.veld("os"));
        return ok(new JSONObject().put("deviceid", v.veld("deviceid")));
    }

    // ---------------------------------------------------------------- payments

    private Antwoord initieerBetaling(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject data = new JSONObject().put("snappic_bestellingid", id);
        JSONObject bestelling = bestellingen.get(id);
        if (bestelling == null) {
            return fout("onbekende_bestelling", data);
        }
        synchroniseer(bestelling);
        String status = bestelling.getString("status");
        if (!status.equals(GEUPLOAD) && !status.equals(OPENSTAAND)) {
            return fout("status_niet_toegestaan", data.put("status", status));
        }
        String methode = v.veld("method"), bank = v.veld("issuer");
        if (!waarden(lijst("betaalmethoden"), "id").contains(methode)) {
            return fout("onbekende_betaalmethode", data);
        }
        boolean bankBekend = false;
        for (JSONObject b : objecten(lijst("banken"))) {
            bankBekend |= b.getString("id").equals(bank) && b.getString("method").equals(methode);
        }
        if (!bank.isEmpty() && !bankBekend) {
            return fout("onbekende_bank", data);
        }
        double bedrag = bestelling.optDouble("totaalbedrag", 0);
        if (bedrag < 0.01) {
            return fout("bedrag_te_laag", data);
        }
        annuleerOpenBetaling(id);
        // Ids count up as tr_winkel1, tr_winkel2 and so on, where Mollie's are random characters
        // after tr_.
        String betalingId = "tr_winkel" + volgendeBetaling++;
        String url = basis + "/pay/" + betalingId;
        betalingen.put(betalingId, new JSONObject().put("id", betalingId).put("snappic_bestellingid", id)
            .put("method", methode).put("issuer", bank).put("bedrag", bedrag).put("bedragapp", v.veld("amount"))
            .put("status", "open").put("checkoutUrl", url));
        bestelling.put("betalingid", betalingId);
        zetStatusIntern(bestelling, OPENSTAAND);
        return ok(data.put("url", url).put("betalingid", betalingId));
    }

    private Antwoord annuleerBetaling(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject bestelling = bestellingen.get(id);
        if (bestelling == null) {
            return fout("onbekende_bestelling", new JSONObject().put("snappic_bestellingid", id));
        }
        synchroniseer(bestelling);
        if (bestelling.getString("status").equals(OPENSTAAND)) {
            annuleerOpenBetaling(id);
            zetStatusIntern(bestelling, GEUPLOAD);
        }
        return ok(new JSONObject().put("snappic_bestellingid", id).put("status", bestelling.getString("status")));
    }

    private Antwoord naarOphalen(Verzoek v) throws JSONException {
        String id = v.veld("snappic_bestellingid");
        JSONObject data = new JSONObject().put("snappic_bestellingid", id);
        JSONObject bestelling = bestellingen.get(id);
        if (bestelling == null) {
            return fout("onbekende_bestelling", data);
        }
        synchroniseer(bestelling);
        JSONObject instellingen = winkel.getJSONObject("instellingen");
        String soort = bestelling.getString("soort"), status = bestelling.getString("status");
        if (!instellingen.optString("betaalmethoden").contains("ophalen") || soort.equals(KAART)
            || (soort.equals(WD) && instellingen.optString("verplichtvoorafbetalen").contains("Wanddecoratie"))) {
            return fout("betalen_in_winkel_niet_toegestaan", data);
        }
        if (!bestelling.optString("aflevermethode").equals("ophalen")) {
            return fout("geen_afhaalbestelling", data);
        }
        if (!status.equals(GEUPLOAD) && !status.equals(OPENSTAAND)) {
            return fout("status_niet_toegestaan", data.put("status", status));
        }
        String vestiging = v.veld("vestigingveldid");
        if (!vestiging.matches("\\d+") || (!vestiging.equals("0") && !veldids(lijst("vestigingen")).contains(Integer.parseInt(vestiging)))) {
            return fout("onbekende_vestiging", data);
        }
        if (!vestiging.equals("0")) {
            bestelling.put("vestigingveldid", vestiging);
        }
        annuleerOpenBetaling(id);
        zetStatusIntern(bestelling, OPHALEN);
        return ok(data.put("status", OPHALEN));
    }

    private JSONObject laatsteBetaling(String snappicBestellingId) {
        JSONObject bestelling = bestellingen.get(snappicBestellingId);
        return bestelling == null ? null : betalingen.get(bestelling.optString("betalingid"));
    }

    private void annuleerOpenBetaling(String snappicBestellingId) throws JSONException {
        JSONObject betaling = laatsteBetaling(snappicBestellingId);
        if (betaling != null && betaling.getString("status").equals("open")) {
            betaling.put("status", "canceled");
        }
    }

    /** Takes over what the payment provider says about the order's latest payment. */
    private void synchroniseer(JSONObject bestelling) throws JSONException {
        JSONObject betaling = laatsteBetaling(bestelling.getString("snappic_bestellingid"));
        if (betaling != null && bestelling.getString("status").equals(OPENSTAAND)) {
            String status = betaling.getString("status");
            if (status.equals("paid")) {
                zetStatusIntern(bestelling, BETAALD);
            } else if (!status.equals("open")) {
                zetStatusIntern(bestelling, GEUPLOAD);
            }
        }
    }

    private static void zetStatusIntern(JSONObject bestelling, String status) throws JSONException {
        if (!status.equals(bestelling.optString("status"))) {
            bestelling.put("status", status);
            bestelling.getJSONArray("statussen").put(status);
        }
    }

    // ---------------------------------------------------------------- data helpers

    private static Antwoord ok(JSONObject data) {
        return new Antwoord("ok", data);
    }

    private static Antwoord fout(String code, JSONObject data) {
        return new Antwoord(code, data);
    }

    /** A copy of a catalogue list, so replies never share objects with the catalogue. */
    private JSONArray lijst(String naam) throws JSONException {
        return new JSONArray(winkel.getJSONArray(naam).toString());
    }

    private static JSONObject kopie(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    private static JSONObject metIds(String naam, JSONArray records) throws JSONException {
        return new JSONObject().put(naam, records).put("valideids", ids(records));
    }

    static List<JSONObject> objecten(JSONArray lijst) throws JSONException {
        List<JSONObject> objecten = new ArrayList<>();
        for (int i = 0; lijst != null && i < lijst.length(); i++) {
            objecten.add(lijst.getJSONObject(i));
        }
        return objecten;
    }

    private static JSONArray ids(JSONArray records) throws JSONException {
        return new JSONArray(veldids(records));
    }

    private static List<Integer> veldids(JSONArray records) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject record : objecten(records)) {
            ids.add(record.getInt("veldid"));
        }
        return ids;
    }

    private static Set<String> waarden(JSONArray records, String sleutel) throws JSONException {
        Set<String> waarden = new HashSet<>();
        for (JSONObject record : objecten(records)) {
            waarden.add(record.optString(sleutel));
        }
        return waarden;
    }

    /** The snappic_*id strings of a WD catalogue list (the ids the app sends back in orders). */
    private Set<String> snappicIds(String lijst) throws JSONException {
        Set<String> ids = new HashSet<>();
        for (JSONObject record : objecten(winkel.getJSONArray(lijst))) {
            for (Iterator<String> sleutels = record.keys(); sleutels.hasNext(); ) {
                String sleutel = sleutels.next();
                if (sleutel.startsWith("snappic_")) {
                    ids.add(record.getString(sleutel));
                }
            }
        }
        return ids;
    }

    /** "13.40", "1.234.50" (the app's grouping uses '.' too) and "" (0); null when unreadable. */
    static Double bedrag(String tekst) {
        if (tekst.isEmpty()) {
            return 0.0;
        }
        Matcher m = Pattern.compile("(-?)([\\d.,]*?)(?:[.,](\\d{1,2}))?").matcher(tekst);
        if (!m.matches() || (m.group(2).isEmpty() && m.group(3) == null)) {
            return null;
        }
        String geheel = m.group(2).replaceAll("[.,]", "");
        double waarde = Double.parseDouble((geheel.isEmpty() ? "0" : geheel) + "." + (m.group(3) == null ? "0" : m.group(3)));
        return Math.round((m.group(1).isEmpty() ? waarde : -waarde) * 100) / 100.0;
    }

    private static String sha256(byte[] inhoud) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(inhoud)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replies in plain ASCII (\\uXXXX escapes), so the upload reader's byte-per-char decoding is safe. */
    private static String alleenAscii(String json) {
        StringBuilder uit = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            uit.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return uit.toString();
    }

    /** Unique veldids per record class, kindids that match their parent, and @-lists that resolve. */
    private void controleerCatalogus() throws JSONException {
        Map<String, List<JSONObject>> soorten = new LinkedHashMap<>();
        for (String naam : List.of("formaten", "staffels", "enveloppen", "landen", "reclames", "vestigingen",
            "ontwerpen", "materialen", "afwerkingen", "ophangsystemen", "opties", "producten", "uitvoeringen", "wdformaten")) {
            soorten.put(naam, objecten(winkel.getJSONArray(naam)));
        }
        soorten.put("teksten", objecten(winkel.getJSONObject("teksten").getJSONArray("records")));
        soorten.put("vertalingen", objecten(winkel.getJSONObject("vertalingen").getJSONArray("records")));
        for (String[] kind : new String[][] {{"landen", "verzendkosten"}, {"ontwerpen", "fotovlakken"},
            {"producten", "afbeeldingen"}, {"producten", "informatie"}}) {
            List<JSONObject> kinderen = new ArrayList<>();
            for (JSONObject ouder : soorten.get(kind[0])) {
                for (JSONObject record : objecten(ouder.getJSONArray(kind[1]))) {
                    if (record.has("kindid") && record.getInt("kindid") != ouder.getInt("veldid")) {
                        throw new JSONException(kind[1] + " " + record.getInt("veldid") + ": kindid hoort " + ouder.getInt("veldid") + " te zijn");
                    }
                    kinderen.add(record);
                }
            }
            soorten.put(kind[1], kinderen);
        }
        Map<String, Set<Integer>> ids = new HashMap<>();
        for (Map.Entry<String, List<JSONObject>> soort : soorten.entrySet()) {
            Set<Integer> gezien = new HashSet<>();
            for (JSONObject record : soort.getValue()) {
                if (!gezien.add(record.getInt("veldid"))) {
                    throw new JSONException(soort.getKey() + ": veldid " + record.getInt("veldid") + " komt twee keer voor");
                }
            }
            ids.put(soort.getKey(), gezien);
        }
        String[][] verwijzingen = {{"formaten", "envelop", "enveloppen"}, {"staffels", "kindid", "formaten"},
            {"producten", "materialen", "materialen"}, {"producten", "ontwerpen", "ontwerpen"},
            {"producten", "opties", "opties"}, {"uitvoeringen", "kindid", "producten"},
            {"uitvoeringen", "opties", "opties"}, {"uitvoeringen", "afwerkingen", "afwerkingen"},
            {"uitvoeringen", "standaard_afwerking", "afwerkingen"}, {"wdformaten", "kindid", "uitvoeringen"},
            {"wdformaten", "ophangsystemen", "ophangsystemen"}, {"wdformaten", "standaard_ophangsysteem", "ophangsystemen"}};
        for (String[] verwijzing : verwijzingen) {
            for (JSONObject record : soorten.get(verwijzing[0])) {
                for (String id : record.optString(verwijzing[1]).split("@")) {
                    if (!id.isEmpty() && !ids.get(verwijzing[2]).contains(Integer.parseInt(id))) {
                        throw new JSONException(verwijzing[0] + " " + record.getInt("veldid") + ": " + verwijzing[1] + " " + id + " bestaat niet");
                    }
                }
            }
        }
        for (String[] lijst : new String[][] {{"validematerialen", "materialen"}, {"valideproducten", "producten"}}) {
            for (int i = 0; i < winkel.getJSONArray(lijst[0]).length(); i++) {
                if (!ids.get(lijst[1]).contains(winkel.getJSONArray(lijst[0]).getInt(i))) {
                    throw new JSONException(lijst[0] + ": " + winkel.getJSONArray(lijst[0]).get(i) + " bestaat niet");
                }
            }
        }
    }

    /** Makes a small PNG for every {server}/img/<naam> in the catalogue (layovers get a transparent middle). */
    private void maakAfbeeldingen(Object waarde) throws IOException, JSONException {
        if (waarde instanceof JSONObject object) {
            for (Iterator<String> sleutels = object.keys(); sleutels.hasNext(); ) {
                maakAfbeeldingen(object.get(sleutels.next()));
            }
        } else if (waarde instanceof JSONArray lijst) {
            for (int i = 0; i < lijst.length(); i++) {
                maakAfbeeldingen(lijst.get(i));
            }
        } else if (waarde instanceof String tekst && tekst.startsWith(basis + "/img/")) {
            String naam = tekst.substring(basis.length() + 5);
            Color kleur = Color.getHSBColor((naam.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
            BufferedImage plaatje = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    boolean rand = x < 4 || y < 4 || x > 59 || y > 59;
                    plaatje.setRGB(x, y, naam.startsWith("layover") && !rand ? 0 : kleur.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(plaatje, "png", png);
            afbeeldingen.put(naam, png.toByteArray());
        }
    }
}
