/*
 * Runs a loopback HTTP server whose single handler routes requests by path; for /api it pulls the
 * method, header values and parameters out of the posted envelope, and executar dispatches on the
 * method name with the pin taken from the query. All state lives in the public maps and lists that
 * recarregar fills from the pipe-separated data file, and executar, recarregar and png are
 * synchronized so the server threads and the tests share it. Every method except Login needs a
 * session token from an earlier Login with the same pin. Any exception thrown while answering
 * becomes a SOAP fault with status 500.
 */
package servico;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the betting shop's SOAP service and the admin endpoints, which can't be had here.
 * A small HTTP server on this machine that the app reaches as its HTTP proxy: it answers
 * .../api?pin= (SOAP 1.1, the methods of ../shared/PROTOCOL.md), .../home/bilhete_png/{code},
 * the team logos .../images/team/s/{id}.png, /android/upgrade and /android/error. Its data comes
 * from dados.txt beside this file; tickets, sessions, withdrawals, passwords and reports live in
 * memory. Run alone:
 * java ... servico.Servico [port] [data file].
 */
public class Servico {
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yy");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    // live odd ids 1..10 (ActAovivo) and the index of their rate among a game's ten rates
    static final int[] MERCADO = {-1, 0, 1, 2, 4, 3, 5, 6, 7, 8, 9};
    static final String[] NOME_MERCADO = {"", "Casa", "Empate", "Fora", "1-2", "1X", "X2", "+2.5", "-2.5", "Amb.M", "Amb.N"};
    // the same markets as Bilhetes labels them when picked by tag
    static final String[] SIGLA_MERCADO = {"", "C", "E", "F", "12", "1X", "2X", "+2.5", "-2.5", "AS", "AN"};
    static final String[] STATUS = {"Cancelado", "Aberto", "Perdeu", "Ganhou"};

    public static class Casa {
        public String pin, url;
        public String[] config;
        double min, max, maxPremio, multiplicador;
        int acaoPremMax, nMin, nMax;
    }

    public static class Usuario {
        public int id, nivel;
        public String pin, login, senha;
        public double saldo, comissao, bonificacao;
        public boolean pre;
    }

    public static class Jogo {
        public int id, campId;
        public String tipo, casa, visitante;
        int casaId, visitId;
        public LocalDateTime inicio;
        public double[] taxas = new double[10];
        public Integer golsCasa, golsVisit;

        boolean encerrado() {
            return golsCasa != null;
        }
    }

    public static class Odd {
        public long id;
        public int jogoId, tipo;
        public String descricao;
        public double taxa;
    }

    public static class Palpite {
        public Jogo jogo;
        public long oddId;
        public String escolha;
        public double taxa;

        /** 1 won, 0 lost, -1 not decided yet */
        int resultado() {
            if (!jogo.encerrado() || oddId > 10) return -1;
            int c = jogo.golsCasa, f = jogo.golsVisit;
            boolean[] ganhou = {false, c > f, c == f, c < f, c != f, c >= f, c <= f, c + f > 2, c + f < 3,
                    c > 0 && f > 0, !(c > 0 && f > 0)};
            return ganhou[(int) oddId] ? 1 : 0;
        }
    }

    public static class Bilhete {
        public String codigo, cliente, dataReimp = "";
        public Usuario usuario;
        public LocalDateTime data;
        public double aposta, taxaTotal, premio;
        public boolean pre, cancelado;
        public int buscas;
        public final List<Palpite> palpites = new ArrayList<>();

        public int status() {
            if (cancelado) return 0;
            boolean todos = true;
            for (Palpite p : palpites) {
                if (p.resultado() == 0) return 2;
                todos &= p.resultado() == 1;
            }
            return todos ? 3 : 1;
        }
    }

    public static class Solicitacao {
        public int id;
        public Usuario usuario;
        public String nome, tipoChave, chave, status = "aguardando";
        public double valor;
        public LocalDateTime data;
    }

    static class Movimento {
        int usuarioId, status;
        LocalDate dia;
        double valor;
        String descricao;
    }

    private final HttpServer http;
    private final String arquivo;
    public final Map<String, Casa> casas = new HashMap<>();
    public final Map<String, Usuario> usuarios = new HashMap<>();
    public final Map<Integer, String> campeonatos = new LinkedHashMap<>();
    public final Map<Integer, Jogo> jogos = new LinkedHashMap<>();
    public final List<Odd> odds = new ArrayList<>();
    public final Map<String, Bilhete> bilhetes = new LinkedHashMap<>();
    public final List<Solicitacao> solicitacoes = new ArrayList<>();
    final List<Movimento> movimentos = new ArrayList<>();
    public final Map<String, Usuario> sessoes = new HashMap<>();
    /** JSON bodies received at /android/upgrade and /android/error */
    public final List<String> upgrades = new ArrayList<>(), erros = new ArrayList<>();
    /** Team ids whose logo was asked for, in order */
    public final List<Integer> escudos = new ArrayList<>();
        /** SOAP methods called, in order */
    public final List<String> chamadas = new ArrayList<>();
    private int proximoCodigo;

    public static void main(String[] args) throws IOException {
        Servico servico = new Servico(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/servico/dados.txt");
        System.out.println("Servi\u00e7o substituto em 127.0.0.1:" + servico.porta() + " (use-o como proxy HTTP)");
    }

    public Servico(int porta, String arquivo) throws IOException {
        this.arquivo = arquivo;
        recarregar();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/", this::atender);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servico");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int porta() {
        return http.getAddress().getPort();
    }

    /** Back to the data file's state: tickets, sessions, requests and reports are dropped. */
    public synchronized void recarregar() throws IOException {
        casas.clear(); usuarios.clear(); campeonatos.clear(); jogos.clear(); odds.clear(); bilhetes.clear();
        solicitacoes.clear(); movimentos.clear(); sessoes.clear(); upgrades.clear(); erros.clear(); chamadas.clear(); escudos.clear();
        proximoCodigo = 100001;
        for (String linha : Files.readAllLines(Paths.get(arquivo), StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) continue;
            String[] f = linha.split("\\|", -1);
            switch (f[0]) {
                case "casa":
                    Casa casa = new Casa();
                    casa.pin = f[1];
                    casa.config = java.util.Arrays.copyOfRange(f, 2, 28);
                    casa.url = f[28];
                    casa.min = num(f[5]); casa.max = num(f[6]); casa.maxPremio = num(f[7]);
                    casa.acaoPremMax = Integer.parseInt(f[8]); casa.multiplicador = num(f[9]);
                    casa.nMin = Integer.parseInt(f[10]); casa.nMax = Integer.parseInt(f[11]);
                    casas.put(casa.pin, casa);
                    break;
                case "usuario":
                    Usuario u = new Usuario();
                    u.pin = f[1]; u.id = Integer.parseInt(f[2]); u.login = f[3]; u.senha = f[4];
                    u.nivel = Integer.parseInt(f[5]); u.saldo = num(f[6]); u.comissao = num(f[7]);
                    u.pre = f[8].equals("1"); u.bonificacao = num(f[9]);
                    usuarios.put(u.pin + "/" + u.login, u);
                    break;
                case "campeonato":
                    campeonatos.put(Integer.parseInt(f[1]), f[2]);
                    break;
                case "jogo":
                    Jogo j = new Jogo();
                    j.id = Integer.parseInt(f[1]); j.campId = Integer.parseInt(f[2]); j.tipo = f[3];
                    j.inicio = quando(f[4]);
                    j.casaId = Integer.parseInt(f[5]); j.casa = f[6]; j.visitId = Integer.parseInt(f[7]); j.visitante = f[8];
                    for (int i = 0; i < 10; i++) j.taxas[i] = num(f[9 + i]);
                    if (!f[19].isEmpty()) {
                        String[] placar = f[19].split("-");
                        j.golsCasa = Integer.parseInt(placar[0]);
                        j.golsVisit = Integer.parseInt(placar[1]);
                    }
                    jogos.put(j.id, j);
                    break;
                case "odd":
                    Odd o = new Odd();
                    o.id = Long.parseLong(f[1]); o.jogoId = Integer.parseInt(f[2]); o.tipo = Integer.parseInt(f[3]);
                    o.descricao = f[4]; o.taxa = num(f[5]);
                    odds.add(o);
                    break;
                case "bilhete":
                    Usuario dono = usuarioPorId(Integer.parseInt(f[2]));
                    List<String[]> palpites = new ArrayList<>();
                    for (String p : f[6].split(" ")) palpites.add(p.split(":"));
                    Bilhete b = montar(dono, f[4], num(f[5]), palpites);
                    b.codigo = f[1]; b.data = quando(f[3]); b.pre = f[7].equals("1");
                    bilhetes.put(b.codigo, b);
                    break;
                case "saque":
                    Solicitacao saque = new Solicitacao();
                    saque.id = solicitacoes.size() + 1;
                    saque.usuario = usuarioPorId(Integer.parseInt(f[1]));
                    saque.data = quando(f[2]);
                    saque.valor = num(f[3]);
                    saque.status = f[4];
                    solicitacoes.add(saque);
                    break;
                case "mov":
                    Movimento m = new Movimento();
                    m.usuarioId = Integer.parseInt(f[1]); m.status = Integer.parseInt(f[2]);
                    m.dia = LocalDate.now().plusDays(Integer.parseInt(f[3])); m.valor = num(f[4]); m.descricao = f[5];
                    movimentos.add(m);
                    break;
                default:
                    throw new IOException("Registro desconhecido em " + arquivo + ": " + linha);
            }
        }
    }

    public synchronized Usuario usuario(String pin, String login) {
        return usuarios.get(pin + "/" + login);
    }

    // "-1 16:00" (days from today and hour) or "-40m" (minutes from now)
    static LocalDateTime quando(String txt) {
        if (txt.endsWith("m")) {
            return LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(Long.parseLong(txt.substring(0, txt.length() - 1)));
        }
        String[] p = txt.split(" ");
        return LocalDate.now().plusDays(Long.parseLong(p[0])).atTime(LocalTime.parse(p[1]));
    }

    // amounts come as 10, 10.5, 10,50 or 1,234.56
    static double num(String txt) {
        txt = txt.trim();
        txt = txt.contains(".") ? txt.replace(",", "") : txt.replace(",", ".");
        return txt.isEmpty() ? 0 : Double.parseDouble(txt);
    }

    static String dec(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // the app's funcoes.arredonda: two places, half-even
    static double arredonda(double v) {
        return Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(v));
    }

    Usuario usuarioPorId(int id) {
        for (Usuario u : usuarios.values()) if (u.id == id) return u;
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        byte[] corpo = troca.getRequestBody().readAllBytes();
        try {
            if (caminho.equals("/api")) {
                String pin = troca.getRequestURI().getQuery() == null ? "" : troca.getRequestURI().getQuery().replaceFirst("^pin=", "");
                responder(troca, 200, "text/xml; charset=utf-8", soap(pin, corpo));
            } else if (caminho.startsWith("/home/bilhete_png/")) {
                byte[] png = png(caminho.substring("/home/bilhete_png/".length()));
                responder(troca, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (caminho.matches("/images/team/s/\\d+\\.png")) {
                int time = Integer.parseInt(caminho.replaceAll("\\D", ""));
                synchronized (this) {
                    escudos.add(time);
                }
                responder(troca, 200, "image/png", escudo(time));
            } else if (caminho.equals("/android/upgrade") || caminho.equals("/android/error")) {
                synchronized (this) {
                    (caminho.endsWith("upgrade") ? upgrades : erros).add(new String(corpo, StandardCharsets.UTF_8));
                }
                responder(troca, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                responder(troca, 404, "text/plain", "n\u00e3o encontrado".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e.getMessage())) + "</faultstring>"
                    + "</soap:Fault></soap:Body></soap:Envelope>";
            responder(troca, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void responder(HttpExchange troca, int codigo, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    static String xml(String txt) {
        return txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private byte[] soap(String pin, byte[] corpo) throws Exception {
        KXmlParser xml = new KXmlParser();
        xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xml.setInput(new java.io.ByteArrayInputStream(corpo), "UTF-8");
        Map<String, String> cabecalho = new HashMap<>(), param = new HashMap<>();
        String metodo = null, ns = "";
        boolean noCorpo = false;
        int profundidade = 0;
        for (int ev = xml.next(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
            if (ev == XmlPullParser.END_TAG) profundidade--;
            if (ev != XmlPullParser.START_TAG) continue;
            profundidade++;
            String nome = xml.getName();
            if (profundidade == 2) {
                noCorpo = nome.equals("Body");
            } else if (profundidade == 3 && noCorpo) {
                metodo = nome;
                ns = xml.getNamespace();
            } else if (profundidade == 3) {
                cabecalho.put(nome, xml.nextText());
                profundidade--;
            } else if (profundidade == 4 && noCorpo) {
                param.put(nome, xml.nextText());
                profundidade--;
            }
        }
        if (metodo == null) throw new IOException("Requisi\u00e7\u00e3o SOAP sem m\u00e9todo");
        String resultado = executar(pin, metodo, cabecalho.getOrDefault("token", ""), param);
        String resposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
                + "<" + metodo + "Response xmlns=\"" + xml(ns) + "\"><" + metodo + "Result>" + xml(resultado) + "</" + metodo + "Result>"
                + "</" + metodo + "Response></soap:Body></soap:Envelope>";
        return resposta.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- the service's methods

    synchronized String executar(String pin, String metodo, String token, Map<String, String> p) throws IOException {
        chamadas.add(metodo);
        Casa casa = casas.get(pin);
        if (metodo.equals("Login")) {
            Usuario u = usuario(pin, p.getOrDefault("login", ""));
            if (casa == null) return "0,PIN inv\u00e1lido.";
            if (u == null || !u.senha.equals(p.get("senha"))) return "0,Login ou senha inv\u00e1lidos.";
            String sessao = UUID.randomUUID().toString().replace("-", "");
            sessoes.put(sessao, u);
            return "1," + u.id + "," + u.nivel + "," + u.login + "," + sessao + "," + dec(u.saldo) + "," + casa.url
                    + ";1," + String.join(",", casa.config);
        }
        Usuario u = sessoes.get(token);
        if (u == null || !u.pin.equals(pin)) return "9,Sess\u00e3o expirada. Fa\u00e7a login novamente.";
        switch (metodo) {
            case "PegarJogos": return pegarJogos(p.get("bolao").equals("1"));
            case "PegarOdds": return pegarOdds(Integer.parseInt(p.get("CampJogId").replace("#", "")));
            case "SalvarAposta": return salvarAposta(casa, u, p.get("Dados"));
            case "PegaBilhete": return pegaBilhete(u, p.get("codBilhete"), p.get("intencao").equals("4"));
            case "SolicCancel": return solicCancel(u, p.get("codBilhete"));
            case "Prebilhete": return prebilhete(casa, u, p.get("codBilhete"));
            case "PegaCaixa": return pegaCaixa(u, p.get("dtIni"), p.get("dtFim"), Integer.parseInt(p.get("statusAtual")));
            case "PegaCampAtivos": return pegaCampAtivos();
            case "PegarJogos2": return pegarJogos2(Integer.parseInt(p.get("campId")), p.get("dataIni"), p.get("dataFim"), p.get("abertoFechado").equals("1"));
            case "PegaSolicitacoes": return pegaSolicitacoes(u);
            case "SolicitarSaque": return solicitarSaque(u, p.get("nome"), num(p.get("valor")), p.get("tipo_chave"), p.get("chave"));
            case "TrocaSenha": return trocaSenha(u, p.get("senhaAtual"), p.get("novaSenha"));
            default: throw new IOException("M\u00e9todo desconhecido: " + metodo);
        }
    }

    private String jogo(Jogo j) {
        return "1," + j.id + "," + j.campId + "," + campeonatos.get(j.campId) + "," + j.inicio.format(DATA) + ","
                + j.inicio.format(HORA) + "," + j.casaId + "," + j.casa + "," + j.visitId + "," + j.visitante;
    }

    private List<Jogo> ordenados() {
        List<Jogo> lista = new ArrayList<>(jogos.values());
        lista.sort((a, b) -> a.campId != b.campId ? Integer.compare(a.campId, b.campId) : a.inicio.compareTo(b.inicio));
        return lista;
    }

    private String pegarJogos(boolean bolao) {
        StringBuilder sb = new StringBuilder();
        for (Jogo j : ordenados()) {
            if (j.encerrado() || !j.tipo.equals(bolao ? "bolao" : "aovivo")) continue;
            sb.append(jogo(j));
            if (!bolao) {
                for (double t : j.taxas) sb.append(',').append(dec(t));
                sb.append(',').append(odds.stream().filter(o -> o.jogoId == j.id && o.id > 0).count());
            }
            sb.append(';');
        }
        return sb.toString();
    }

    private String pegarOdds(int jogoId) {
        StringBuilder sb = new StringBuilder();
        for (Odd o : odds) {
            if (o.jogoId == jogoId) {
                sb.append("1,").append(o.id).append(',').append(o.jogoId).append(',').append(o.tipo).append(',')
                        .append(o.descricao).append(',').append(dec(o.taxa)).append(';');
            }
        }
        return sb.toString();
    }

    /** A pick: "game|oddId|0" (live ids 1..10 or an extra odd) or "game|description|rate|0". */
    private Palpite palpite(String[] campos) {
        Jogo jogo = jogos.get((int) num(campos[0]));
        if (jogo == null) throw new Recusa("Jogo inv\u00e1lido", "O jogo " + campos[0] + " n\u00e3o existe.");
        long oddId = -1;
        if (campos.length > 3) {
            for (int i = 1; i < NOME_MERCADO.length; i++) {
                if (campos[1].equals(NOME_MERCADO[i]) || campos[1].equals(SIGLA_MERCADO[i])) oddId = i;
            }
        } else {
            oddId = Long.parseLong(campos[1]);
        }
        Palpite p = new Palpite();
        p.jogo = jogo;
        p.oddId = oddId;
        if (oddId >= 1 && oddId <= 10) {
            p.escolha = NOME_MERCADO[(int) oddId];
            p.taxa = jogo.taxas[MERCADO[(int) oddId]];
        } else {
            for (Odd o : odds) {
                if (o.id == oddId && o.id > 0 && o.jogoId == jogo.id) {
                    p.escolha = o.descricao;
                    p.taxa = o.taxa;
                }
            }
        }
        if (p.taxa <= 0) throw new Recusa("Cota\u00e7\u00e3o inv\u00e1lida", "A cota\u00e7\u00e3o escolhida n\u00e3o existe para " + jogo.casa + " x " + jogo.visitante + ".");
        return p;
    }

    static class Recusa extends RuntimeException {
        final String titulo;

        Recusa(String titulo, String texto) {
            super(texto);
            this.titulo = titulo;
        }
    }

    /** Builds a ticket as the app's Bilhetes computes it: rounded product of rates, prize with the caps. */
    Bilhete montar(Usuario u, String cliente, double aposta, List<String[]> palpites) {
        Bilhete b = new Bilhete();
        b.usuario = u;
        b.cliente = cliente.replace(",", " ").replace(";", " ");
        b.aposta = aposta;
        b.data = LocalDateTime.now();
        double taxa = 1;
        for (String[] campos : palpites) {
            Palpite p = palpite(campos);
            for (Palpite outro : b.palpites) {
                if (outro.jogo == p.jogo) throw new Recusa("Jogo repetido", "Cada jogo pode entrar uma vez no bilhete.");
            }
            b.palpites.add(p);
            taxa *= p.taxa;
        }
        b.taxaTotal = b.palpites.isEmpty() ? 0 : arredonda(taxa);
        Casa casa = casas.get(u.pin);
        double premio = arredonda(aposta * b.taxaTotal);
        if (premio > casa.maxPremio && casa.acaoPremMax == 1) premio = casa.maxPremio;
        if (casa.multiplicador > 0 && premio > aposta * casa.multiplicador && casa.acaoPremMax == 1) premio = aposta * casa.multiplicador;
        b.premio = Math.max(premio, 0);
        return b;
    }

    private void conferir(Casa casa, Bilhete b) {
        int n = b.palpites.size();
        for (Palpite p : b.palpites) {
            if (p.jogo.encerrado()) throw new Recusa("Jogo encerrado", p.jogo.casa + " x " + p.jogo.visitante + " n\u00e3o aceita mais apostas.");
        }
        if (n == 0) throw new Recusa("Nenhuma aposta realizada", "Escolha alguma cota\u00e7\u00e3o antes de prosseguir.");
        if (n < casa.nMin) throw new Recusa("Qtd. de jogos insuficiente", "O n\u00famero m\u00ednimo de jogos por aposta \u00e9 de " + casa.nMin + ".");
        if (n > casa.nMax) throw new Recusa("Qtd. acima do limite", "O limite m\u00e1ximo de jogos por aposta \u00e9 de " + casa.nMax + ".");
        if (b.aposta <= 0) throw new Recusa("Valor inv\u00e1lido", "Informe o valor da aposta.");
        if (b.aposta < casa.min) throw new Recusa("Valor insuficiente", "O valor m\u00ednimo de aposta deve ser de " + dec(casa.min) + ".");
        if (b.aposta > casa.max) throw new Recusa("Valor acima do limite", "O valor m\u00e1ximo de aposta permitido \u00e9 de " + dec(casa.max) + ".");
        if (b.premio > casa.maxPremio) throw new Recusa("N\u00e3o permitido", "O valor do pr\u00eamio l\u00edquido n\u00e3o deve ultrapassar " + dec(casa.maxPremio) + ".");
        if (casa.multiplicador > 0 && b.premio > casa.multiplicador * b.aposta) {
            throw new Recusa("N\u00e3o permitido", "O valor do pr\u00eamio l\u00edquido para este valor de aposta n\u00e3o deve ultrapassar " + dec(casa.multiplicador * b.aposta));
        }
    }

    private String salvarAposta(Casa casa, Usuario u, String dados) {
        String[] registros = dados.split(";");
        String[] cabecalho = registros[0].split("\\|", -1);
        List<String[]> palpites = new ArrayList<>();
        for (int i = 1; i < registros.length; i++) {
            if (!registros[i].isEmpty()) palpites.add(registros[i].split("\\|", -1));
        }
        try {
            Bilhete b = montar(u, cabecalho[2], num(cabecalho[1]), palpites);
            conferir(casa, b);
            b.pre = u.pre;
            b.codigo = (u.pre ? "P" : "") + proximoCodigo++;
            bilhetes.put(b.codigo, b);
            return "1," + b.codigo + "," + (b.pre ? 1 : 0);
        } catch (Recusa r) {
            return "0," + r.titulo + "," + r.getMessage();
        }
    }

    private Bilhete daCasa(Usuario u, String codigo) {
        Bilhete b = bilhetes.get(codigo);
        return b != null && b.usuario.pin.equals(u.pin) ? b : null;
    }

    private String pegaBilhete(Usuario u, String codigo, boolean pre) {
        Bilhete b = daCasa(u, codigo);
        if (b == null || b.pre != pre) return "0," + (pre ? "Pr\u00e9-bilhete" : "Bilhete") + " n\u00e3o encontrado.";
        b.buscas++;
        if (b.buscas > 1) b.dataReimp = LocalDateTime.now().format(DATA_HORA);
        int acertos = 0;
        for (Palpite p : b.palpites) if (p.resultado() == 1) acertos++;
        int status = b.status();
        StringBuilder sb = new StringBuilder("1," + b.data.format(DATA_HORA) + "," + b.cliente + "," + b.usuario.login + ","
                + b.palpites.size() + "," + dec(b.aposta) + "," + dec(b.premio) + "," + b.codigo + "," + dec(b.taxaTotal) + ","
                + (b.buscas > 1 ? 1 : 0) + "," + acertos + ",-," + (b.pre ? 4 : status) + "," + (b.pre ? "Pr\u00e9-bilhete" : STATUS[status])
                + "," + b.dataReimp + "," + dec(b.usuario.bonificacao) + ";");
        for (Palpite p : b.palpites) {
            int r = p.resultado();
            sb.append("1,").append(p.jogo.casa).append(" x ").append(p.jogo.visitante).append(',').append(p.escolha).append(',')
                    .append(dec(p.taxa)).append(',').append(p.jogo.inicio.format(DATA)).append(' ').append(p.jogo.inicio.format(HORA)).append(',')
                    .append(r < 0 ? "Aguardando" : r == 1 ? "Acertou" : "Errou").append(',')
                    .append(p.jogo.encerrado() ? p.jogo.golsCasa + "-" + p.jogo.golsVisit : "").append(",-,Futebol,")
                    .append(campeonatos.get(p.jogo.campId)).append(';');
        }
        return sb.toString();
    }

    private String solicCancel(Usuario u, String codigo) {
        Bilhete b = daCasa(u, codigo);
        if (b == null || b.pre) return "0,Bilhete n\u00e3o encontrado.";
        if (b.status() != 1) return "0,O bilhete n\u00e3o est\u00e1 em aberto.";
        for (Palpite p : b.palpites) {
            if (!p.jogo.inicio.isAfter(LocalDateTime.now())) return "0,O bilhete tem jogos j\u00e1 iniciados.";
        }
        b.cancelado = true;
        return "1,ok";
    }

    private String prebilhete(Casa casa, Usuario u, String codigo) {
        Bilhete pre = daCasa(u, codigo);
        if (pre == null || !pre.pre) return "0,Pr\u00e9-bilhete n\u00e3o encontrado.";
        List<String[]> palpites = new ArrayList<>();
        for (Palpite p : pre.palpites) palpites.add(new String[]{String.valueOf(p.jogo.id), String.valueOf(p.oddId)});
        try {
            Bilhete b = montar(u, pre.cliente, pre.aposta, palpites);
            conferir(casa, b);
            b.codigo = String.valueOf(proximoCodigo++);
            bilhetes.remove(pre.codigo);
            bilhetes.put(b.codigo, b);
            return "1,ok," + b.codigo;
        } catch (Recusa r) {
            return "0," + r.getMessage();
        }
    }

    private String pegaCaixa(Usuario u, String ini, String fim, int status) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
        LocalDate de = LocalDate.parse(ini, f), ate = LocalDate.parse(fim, f);
        StringBuilder sb = new StringBuilder();
        for (Bilhete b : bilhetes.values()) {
            LocalDate dia = b.data.toLocalDate();
            int st = b.status();
            if (b.pre || b.usuario != u || dia.isBefore(de) || dia.isAfter(ate) || (status != 0 && st != status)) continue;
            sb.append("1,").append(b.codigo).append(',').append(b.cliente).append(',').append(b.palpites.size()).append(',')
                    .append(dec(b.aposta)).append(',').append(dec(b.premio)).append(',').append(dec(b.aposta * u.comissao / 100))
                    .append(',').append(st).append(',').append(STATUS[st]).append(',').append(dec(st == 3 ? b.premio : 0)).append(';');
        }
        for (Movimento m : movimentos) {
            if (m.usuarioId != u.id || m.dia.isBefore(de) || m.dia.isAfter(ate) || (status != 0 && m.status != status)) continue;
            sb.append("1,-,").append(m.descricao).append(",0,").append(dec(m.valor)).append(",0,0,").append(m.status).append(',')
                    .append(m.status == 9 ? "Pagamento" : "Adiantamento").append(",0;");
        }
        return sb.length() > 0 ? sb.toString() : "0,Nenhum registro no per\u00edodo.";
    }

    private String pegaCampAtivos() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> c : campeonatos.entrySet()) {
            if (jogos.values().stream().anyMatch(j -> j.campId == c.getKey() && !j.encerrado())) {
                sb.append("1,").append(c.getKey()).append(',').append(c.getValue()).append(';');
            }
        }
        return sb.toString();
    }

    private String pegarJogos2(int campId, String ini, String fim, boolean encerrados) {
        StringBuilder sb = new StringBuilder("1,jogos;");
        for (Jogo j : ordenados()) {
            LocalDate dia = j.inicio.toLocalDate();
            boolean noPeriodo = ini.equals("0") || !(dia.isBefore(LocalDate.parse(ini)) || dia.isAfter(LocalDate.parse(fim)));
            if (j.tipo.equals("bolao") || j.encerrado() != encerrados || (campId != 0 && j.campId != campId) || !noPeriodo) continue;
            sb.append(jogo(j)).append(',').append(dec(j.taxas[0])).append(',').append(dec(j.taxas[1])).append(',')
                    .append(dec(j.taxas[2])).append(',').append(j.encerrado() ? j.golsCasa + "," + j.golsVisit : ",").append(';');
        }
        return sb.toString();
    }

    private String pegaSolicitacoes(Usuario u) {
        StringBuilder sb = new StringBuilder("1,-," + dec(u.saldo) + ";");
        for (Solicitacao s : solicitacoes) {
            if (s.usuario == u) {
                sb.append("1,").append(s.id).append(',').append(s.data.format(DATA_HORA)).append(',').append(dec(s.valor))
                        .append(',').append(s.status).append(';');
            }
        }
        return sb.toString();
    }

    private String solicitarSaque(Usuario u, String nome, double valor, String tipoChave, String chave) {
        if (valor <= 0) return "0,Valor inv\u00e1lido.";
        if (valor > u.saldo) return "0,Saldo insuficiente: dispon\u00edvel " + dec(u.saldo) + ".";
        Solicitacao s = new Solicitacao();
        s.id = solicitacoes.size() + 1;
        s.usuario = u; s.nome = nome; s.valor = valor; s.tipoChave = tipoChave; s.chave = chave;
        s.data = LocalDateTime.now();
        solicitacoes.add(s);
        u.saldo -= valor;
        return "1,Solicita\u00e7\u00e3o de saque registrada.";
    }

    private String trocaSenha(Usuario u, String atual, String nova) {
        if (!u.senha.equals(atual)) return "0,Senha atual incorreta.";
        if (nova == null || nova.isEmpty()) return "0,Informe a nova senha.";
        u.senha = nova;
        return "1,Senha alterada com sucesso.";
    }

    /** The colour of a team's placeholder logo, as ARGB. */
    public static int cor(int time) {
        return java.awt.Color.HSBtoRGB(time * 0.618034f % 1, 0.75f, 0.85f);
    }

    /** A team's placeholder logo: one solid disc, its colour drawn from the team id. */
    static byte[] escudo(int time) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(cor(time)));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ImageIO.write(img, "png", saida);
        return saida.toByteArray();
    }

    // ---------------------------------------------------------------- bilhete_png

    /**
     * The ticket drawn without fonts: a dark band, one bar a pick as long as its rate, and the
     * code's bits as a bar code.
     */
    synchronized byte[] png(String codigo) throws IOException {
        Bilhete b = bilhetes.get(codigo);
        if (b == null) return null;
        int largura = 384, altura = 60 + 24 * b.palpites.size() + 60;
        BufferedImage img = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, largura, altura);
        g.setColor(new java.awt.Color(0x1E5AA0));
        g.fillRect(0, 0, largura, 40);
        int y = 60;
        for (Palpite p : b.palpites) {
            g.setColor(p.resultado() == 0 ? java.awt.Color.RED : p.resultado() == 1 ? new java.awt.Color(0x008000) : java.awt.Color.GRAY);
            g.fillRect(16, y, (int) Math.min(largura - 32, 40 * p.taxa), 16);
            y += 24;
        }
        g.setColor(java.awt.Color.BLACK);
        int x = 16;
        for (byte c : codigo.getBytes(StandardCharsets.US_ASCII)) {
            for (int bit = 7; bit >= 0; bit--, x += 4) {
                if ((c >> bit & 1) == 1) g.fillRect(x, y + 10, 3, 40);
            }
        }
        g.dispose();
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ImageIO.write(img, "png", saida);
        return saida.toByteArray();
    }
}
