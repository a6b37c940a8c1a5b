// A small working stand-in for the shop's backend service, which can't be had: every action the app posts, on in-memory data it seeds itself.
package servizio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ServizioStandIn {

    public static class Utente {
        public String id, nome, cognome, email, password, phone;
        public String role = "", address = "", idPuntoConsegna = "", datanascita = "", idSocial = "";
        public String token = "";//"" finché non accede
        public String convenzione = "";//Codice della convenzione agganciata
        public int coins;
        public double credito;
        public List<Map<String, String>> coupon = new ArrayList<>();
    }

    // Records other than users are maps keyed by the JSON names the app reads.
    public List<Utente> utenti;
    public List<Map<String, String>> punti, sezioni, pietanze, coupon, premi, convenzioni, orari, locali;
    public List<String> recuperi;//e-mail a cui è partito un recupero password
    private int seq;
    private HttpServer server;

    public ServizioStandIn() {
        semina();
    }

    public int avvia(int porta) throws IOException {
        semina();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/service", this::gestisci);
        server.createContext("/nonsolovino/", this::immagine);
        server.start();
        return server.getAddress().getPort();
    }

    public void ferma() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int porta = new ServizioStandIn().avvia(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("http://127.0.0.1:" + porta + "/service");
    }

    public static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @SafeVarargs
    private static <T> List<T> lista(T... t) {
        return new ArrayList<>(Arrays.asList(t));
    }

    private static Map<String, String> piet(String id, String nome, String descr, String prezzo, String sez, String tipo,
                                            String open, String sconto, String oraFine, String min, String cat) {
        return rec("ID", id, "Nome", nome, "Descrizione", descr, "Prezzo", prezzo, "IDService", sez, "TipoProdotto", tipo,
                "OpenType", open, "Scontistica", sconto, "ScontisticaOraFine", oraFine, "MinOrdinabile", min,
                "IDCategory", cat);
    }

    private void semina() {
        seq = 0;
        utenti = new ArrayList<>();
        recuperi = new ArrayList<>();
        Utente m = nuovo("Mario", "Rossi", "mario@example.com", "pizza123", "3331234567");
        m.address = "Via Roma 1";
        m.idPuntoConsegna = "1";
        m.coins = 40;
        m.credito = 7.5;
        m.coupon.add(rec("Codice", "BENVENUTO", "Titolo", "Benvenuto: 10% di sconto", "Tipo", "%", "Valore", "10", "MinOrdine", "0"));
        Utente a = nuovo("Admin", "Locale", "admin@example.com", "admin123", "3339876543");
        a.role = "admin";
        a.coins = 5;
        punti = lista(rec("ID", "1", "Nome", "Piazza Duomo"), rec("ID", "2", "Nome", "Stazione Centrale"),
                rec("ID", "3", "Nome", "Porta Nuova"));
        sezioni = lista(rec("ID", "1", "Nome", "Pizze", "Scontistica", "0", "CrossSelling", "0"),
                rec("ID", "2", "Nome", "Bevande", "Scontistica", "0", "CrossSelling", "1"),
                rec("ID", "3", "Nome", "Dolci", "Scontistica", "0", "CrossSelling", "1"));
        pietanze = lista(piet("1", "Margherita", "Pomodoro, mozzarella, basilico", "6.50", "1", "", "", "10", "21:00", "1", ""),
                piet("2", "Diavola", "Pomodoro, mozzarella, salame piccante", "8.00", "1", "", "", "0", "", "1", ""),
                piet("3", "Calzoni", "Scegli il tuo calzone", "0", "1", "C", "", "0", "", "1", ""),
                piet("4", "Calzone classico", "Prosciutto e mozzarella", "7.50", "1", "", "", "0", "", "1", "3"),
                piet("5", "Calzone vegetariano", "Verdure grigliate e mozzarella", "7.00", "1", "", "", "0", "", "1", "3"),
                piet("6", "Coca Cola", "Lattina 33 cl", "2.50", "2", "", "A", "0", "", "1", ""),
                piet("7", "Acqua naturale", "Bottiglia 50 cl", "1.00", "2", "", "", "0", "", "2", ""),
                piet("8", "Tiramisù", "Fatto in casa", "4.00", "3", "", "", "0", "", "1", ""));
        coupon = lista(rec("Codice", "HAPPY10", "Titolo", "Happy hour: 10% di sconto", "Tipo", "%", "Valore", "10", "MinOrdine", "15"),
                rec("Codice", "GRANDE20", "Titolo", "Ordini grandi: 20% di sconto", "Tipo", "%", "Valore", "20", "MinOrdine", "100"));
        premi = lista(rec("ID", "1", "Titolo", "Una Margherita in omaggio", "Simbolo", "STELLA", "Tipo", "€", "Valore", "6.50"),
                rec("ID", "2", "Titolo", "10% di sconto", "Simbolo", "SMILE", "Tipo", "%", "Valore", "10"),
                rec("ID", "3", "Titolo", "Un dolce in omaggio", "Simbolo", "CUPCAKE", "Tipo", "€", "Valore", "4"),
                rec("ID", "4", "Titolo", "Una bibita in omaggio", "Simbolo", "PALLONCINI", "Tipo", "€", "Valore", "2.50"));
        convenzioni = lista(rec("Nome", "Circolo Tennis", "Codice", "CONV2024", "Enabled", "1"),
                rec("Nome", "Dopolavoro Ferroviario", "Codice", "CONV2019", "Enabled", "0"));
        orari = lista(rec("Orario", "19:00", "TypeSconto", "", "CouponSconto", ""),
                rec("Orario", "19:30", "TypeSconto", "%", "CouponSconto", "HAPPY10"),
                rec("Orario", "20:00", "TypeSconto", "%", "CouponSconto", "GRANDE20"));
        locali = lista(rec("ServizioAttivo", "1", "IDLocation", "1", "Name", "CityPizza Centro"),
                rec("ServizioAttivo", "0", "IDLocation", "2", "Name", "CityPizza Mare"));
    }

    public Utente nuovo(String nome, String cognome, String email, String password, String phone) {
        Utente u = new Utente();
        u.id = "" + (utenti.size() + 1);
        u.nome = nome;
        u.cognome = cognome;
        u.email = email;
        u.password = password;
        u.phone = phone;
        utenti.add(u);
        return u;
    }

    public Utente perEmail(String email) {
        for (Utente u : utenti) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public Utente perToken(String token) {
        for (Utente u : utenti) if (!u.token.isEmpty() && u.token.equals(token)) return u;
        return null;
    }

    private static Map<String, String> trova(List<Map<String, String>> l, String campo, String val) {
        for (Map<String, String> m : l) if (!val.isEmpty() && val.equalsIgnoreCase(m.get(campo))) return m;
        return null;
    }

    private static String v(Map<String, String> m, String k) {
        return m.getOrDefault(k, "");
    }

    private static String json(List<?> l) {
        return new JSONArray(l).toString();
    }

    private static String arr(Map<String, ?> m) {
        return json(lista(m));
    }

    private static String obj(String k, String msg) {
        return new JSONObject(rec(k, msg)).toString();
    }

    // Immagini del flavour che l'app carica: segnaposto presi dalle drawable dell'app.
    private static final Map<String, String> IMMAGINI = Map.of("logo.png", "logo", "bg.jpg", "posate", "wheel_interno.png", "salvadanaio");

    private void immagine(HttpExchange x) throws IOException {
        String nome = IMMAGINI.get(x.getRequestURI().getPath().substring("/nonsolovino/".length()));
        byte[] b = nome == null ? new byte[0] : Files.readAllBytes(Paths.get("src/main/res/drawable", nome + ".png"));
        x.getResponseHeaders().set("Content-Type", "image/png");
        x.sendResponseHeaders(nome == null ? 404 : 200, b.length > 0 ? b.length : -1);
        x.getResponseBody().write(b);
        x.close();
    }

    private void gestisci(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        leggi(x.getRequestURI().getRawQuery(), p);
        leggi(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String r;
        try {
            r = rispondi(v(p, "action"), p);
        } catch (RuntimeException e) {
            r = obj("error", "" + e);
        }
        byte[] b = r.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    private static void leggi(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private String sessione(Utente u) {
        if (u.token.isEmpty()) u.token = "T" + u.id + "-" + UUID.randomUUID();
        Map<String, String> pc = trova(punti, "ID", u.idPuntoConsegna);
        return arr(rec("ID", u.id, "Nome", u.nome, "Cognome", u.cognome, "Email", u.email, "Token", u.token, "Role", u.role,
                "Phone", u.phone, "Address", u.address, "IDPuntoConsegna", u.idPuntoConsegna,
                "NomePuntoConsegna", pc == null ? "" : pc.get("Nome")));
    }

    public synchronized String rispondi(String action, Map<String, String> p) {
        Utente u = perToken(v(p, "token"));
        String email = v(p, "email").trim();
        switch (action) {
            case "login": {
                Utente x = perEmail(email);
                if ("FACEBOOK".equals(v(p, "tipoLogin"))) {
                    for (Utente f : utenti) if (!f.idSocial.isEmpty() && f.idSocial.equals(v(p, "idSocial"))) x = f;
                    if (x == null) x = nuovo(v(p, "nome"), v(p, "cognome"), email, "", v(p, "phone"));
                    x.idSocial = v(p, "idSocial");
                } else if (x == null || x.password.isEmpty() || !x.password.equals(v(p, "password"))) {
                    return obj("error", "Email o password non corretti");
                }
                return sessione(x);
            }
            case "recuperaPassword": {
                Utente x = perEmail(email);
                if (x == null) return obj("error", "Nessun utente registrato con questa email");
                recuperi.add(x.email);
                return obj("msg", "Ti abbiamo inviato le istruzioni per recuperare la password a " + x.email);
            }
            case "registraUtente": {
                if (email.isEmpty() || v(p, "password").isEmpty()) return obj("error", "Email e password sono obbligatorie");
                if (perEmail(email) != null) return obj("error", "Email già registrata");
                Utente x = nuovo(v(p, "nome"), v(p, "cognome"), email, v(p, "password"), v(p, "phone"));
                x.address = v(p, "address");
                x.datanascita = v(p, "datanascita");
                x.idPuntoConsegna = v(p, "IDPuntoConsegna");
                return sessione(x);
            }
            case "getPuntiConsegna":
                return json(punti);
            case "getUser": {
                if (u == null) return "[]";
                Map<String, String> c = trova(convenzioni, "Codice", u.convenzione);
                Map<String, Object> m = new LinkedHashMap<>(rec("TotCoins", "" + u.coins,
                        "TotCredito", String.format(Locale.US, "%.2f", u.credito)));
                m.put("Convenzione", c == null ? lista() : lista(c));
                return arr(m);
            }
            case "agganciaConvenzione": {
                Map<String, String> c = trova(convenzioni, "Codice", v(p, "codiceConvenzione").trim());
                if (u == null || c == null) return arr(rec("res", "KO", "msg", "Codice convenzione non valido"));
                u.convenzione = c.get("Codice");
                return arr(rec("res", "OK", "msg", "Convenzione " + c.get("Nome") + " agganciata"));
            }
            case "removeConvenzione":
                if (u != null) u.convenzione = "";
                return arr(rec("res", "OK", "msg", ""));
            case "getAllMyCoupon":
                return u == null ? "[]" : json(u.coupon);
            case "getPremi":
                return json(premi);
            case "updateCoins": {
                if (u == null) return arr(rec("res", "KO", "msg", "Utente non valido"));
                int c = Integer.parseInt("0" + v(p, "coins").trim());
                if (c > u.coins) return arr(rec("res", "KO", "msg", "Coins insufficienti", "TotCoins", "" + u.coins));
                u.coins -= c;
                Map<String, String> pr = trova(premi, "ID", v(p, "idpremio"));
                if (pr != null) {
                    String n = "" + (++seq);
                    u.coupon.add(rec("Codice", "PREMIO" + n, "Titolo", pr.get("Titolo"),
                            "Tipo", pr.getOrDefault("Tipo", "€"), "Valore", pr.getOrDefault("Valore", "0"), "MinOrdine", "0"));
                }
                return arr(rec("res", "OK", "TotCoins", "" + u.coins));
            }
            case "getTipiAlimenti": {
                List<Map<String, String>> r = new ArrayList<>();
                for (Map<String, String> s : sezioni)
                    if (!"CROSSSELLING".equals(v(p, "Codice")) || "1".equals(s.get("CrossSelling"))) r.add(s);
                return json(r);
            }
            case "getResourceList": {
                String cat = v(p, "IDCategory"), srv = v(p, "IDService"), q = v(p, "searchQuery").toLowerCase(Locale.ROOT);
                boolean cross = "CROSSSELLING".equals(v(p, "Codice")) && srv.isEmpty();
                List<Map<String, String>> r = new ArrayList<>();
                for (Map<String, String> s : sezioni) {
                    for (Map<String, String> x : pietanze) {
                        if (!s.get("ID").equals(x.get("IDService"))) continue;
                        boolean ok = cat.isEmpty() ? v(x, "IDCategory").isEmpty() && (srv.isEmpty() || srv.equals(s.get("ID")))
                                && x.get("Nome").toLowerCase(Locale.ROOT).contains(q) && (!cross || "1".equals(s.get("CrossSelling")))
                                : cat.equals(v(x, "IDCategory"));
                        if (!ok) continue;
                        Map<String, String> y = new LinkedHashMap<>(x);
                        y.put("ServiceName", s.get("Nome"));
                        r.add(y);
                    }
                }
                return json(r);
            }
            case "getCoupon": {
                String codice = v(p, "Codice").trim();
                Map<String, String> c = trova(coupon, "Codice", codice);
                if (c == null && u != null) c = trova(u.coupon, "Codice", codice);
                return c == null ? obj("error", "Coupon non valido") : arr(c);
            }
            case "getLocaliByAdminUser":
                return u != null && u.role.equals("admin") ? json(locali) : "[]";
            case "cambiaPassword":
                if (u == null) return obj("error", "Utente non valido");
                if (!u.password.equals(v(p, "old"))) return obj("error", "La password attuale non è corretta");
                if (v(p, "new").isEmpty()) return obj("error", "La nuova password non è valida");
                u.password = v(p, "new");
                return obj("msg", "Password modificata");
            case "updateServizioAttivo": {
                Map<String, String> l = trova(locali, "IDLocation", v(p, "IDLocation"));
                if (u == null || !u.role.equals("admin") || l == null) return arr(rec("res", "KO"));
                l.put("ServizioAttivo", v(p, "newVal").equals("1") ? "1" : "0");
                return arr(rec("res", "OK"));
            }
            case "updateUser":
                if (u == null) return arr(rec("res", "KO"));
                u.phone = p.getOrDefault("Phone", u.phone);
                u.address = p.getOrDefault("Address", u.address);
                return arr(rec("res", "OK"));
            case "getOrari":
                return json(orari);
            default:
                return obj("error", "Azione sconosciuta: " + action);
        }
    }
}
