/*
 * Runs ObituarioCadastro and ObituarioCadastro_Alterar under Robolectric against the MySQL table
 * ObituarioOnLine, reached with the app's own connection strings. It checks toasts, saved rows,
 * shown images and the notification log. limpaTabela empties the table before each test, so ids
 * and counts start from nothing. Tests press buttons through clica, which finds them by caption.
 * They then wait in espera, which polls a condition while moving the main looper forward, so
 * background threads and their posted callbacks can finish. esperaToast, esperaImagem and
 * esperaNotificacao are espera with a fixed condition, and linha reads a stored row back for
 * comparison.
 */
package fendafen.com.obituariojarapax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObituarioCadastroTest {

    // onde setup.sh guarda o que o substituto do Firebase Cloud Messaging imprime
    static final String LOG_NOTIFICACOES = "/tmp/fcm-standin.log";

    @Before
    public void limpaTabela() throws Exception {
        // Runs before every test, so rows left by one test can never satisfy another's assertions.
        try (Connection c = banco()) {
            c.createStatement().executeUpdate("DELETE FROM ObituarioOnLine");
        }
    }

    // O inicio do app: o formulario aberto pelo Robolectric, com a data de hoje e as mascaras
    @Test
    public void abreFormulario() {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(hoje, form.edtDataObito.getText().toString());
        assertEquals(hoje, form.edtDataSepultamento.getText().toString());
        // digita adds one character at a time so the field's mask sees each keystroke. For
        // example, "25122026" becomes "25/12/2026" and "1430" becomes "14:30".
        digita(form.edtDataObito, "25122026");
        digita(form.edtHoraSepultamento, "1430");
        assertEquals("25/12/2026", form.edtDataObito.getText().toString());
        assertEquals("14:30", form.edtHoraSepultamento.getText().toString());
    }

    @Test
    public void cadastraNumerandoAPartirDoUltimo() throws Exception {
        // The table starts empty, so the test expects the first record to get id 1 and the second
        // id 2, each numbered after the highest id present.
        for (int id = 1; id <= 2; id++) {
            ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
            // These tests never clear the notification log, so a name made unique by nanoTime
            // keeps a line from an earlier run from matching.
            String nome = "Maria " + System.nanoTime();
            form.edtNomeObito.setText(nome);
            form.edtIdade.setText("80");
            clica(form, "CADASTRAR OBITUARIO");
            assertEquals("Dados Enviadas com Sucesso!!!", esperaToast());
            assertTrue(form.isFinishing());
            // The name is expected in upper case. linha joins the two columns, giving for example
            // "MARIA 123|80".
            assertEquals(nome.toUpperCase() + "|80", linha(id, "NomeObito", "Idade"));
            esperaNotificacao("body=Sr(a) " + nome.toUpperCase());
        }
    }

    @Test
    public void nomeVazioNaoGrava() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        clica(form, "CADASTRAR OBITUARIO");
        assertEquals("Você deve informa o nome do Obito", esperaToast());
        // null means linha found no row with id 1. Since the table was emptied, that means nothing
        // was inserted.
        assertEquals(null, linha(1, "NomeObito"));
    }

    // sem driver, nenhum banco e alcancado
    @Test
    public void bancoInalcancavelMostraExcecao() throws Exception {
        List<Driver> drivers = Collections.list(DriverManager.getDrivers());
        // Class.forName in banco does not bring the driver back, because the driver class is
        // already loaded and its static initializer does not run again. getConnection therefore
        // fails.
        for (Driver d : drivers) DriverManager.deregisterDriver(d);
        try {
            ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
            form.edtNomeObito.setText("Jose");
            clica(form, "CADASTRAR OBITUARIO");
            // The form must report the SQL failure in a Toast and stay open.
            assertTrue(esperaToast().startsWith("Exceptions Sql "));
            assertFalse(form.isFinishing());
        } finally {
            // Registers the drivers again so later tests in the same JVM can reach the database.
            for (Driver d : drivers) DriverManager.registerDriver(d);
        }
    }

    @Test
    public void escolheDatasNoCalendario() {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        clica(form, "Data do óbito");
        // Months are zero-based as in DatePickerDialog. (2021, 2, 4) shows as "04/03/2021" and
        // (2021, 11, 31) as "31/12/2021".
        escolheData(2021, 2, 4);
        clica(form, "Data do sepultamento");
        escolheData(2021, 11, 31);
        assertEquals("04/03/2021", form.edtDataObito.getText().toString());
        assertEquals("31/12/2021", form.edtDataSepultamento.getText().toString());
    }

    @Test
    public void escolheECortaFoto() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        Uri foto = criaFoto();
        Intent corte = escolheFoto(form, foto);
        assertEquals("com.android.camera.action.CROP", corte.getAction());
        assertEquals(foto, corte.getData());
        Bitmap recorte = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Simulates the crop app returning a 4x4 bitmap in the "data" extra, which the form must
        // show in imagemEnviada.
        shadowOf(form).receiveResult(corte, Activity.RESULT_OK, new Intent().setData(foto).putExtra("data", recorte));
        esperaImagem(form);
    }

    @Test
    public void semAppDeCorteAvisa() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        clica(form, "Carregar foto");
        Intent escolha = shadowOf(form).getNextStartedActivityForResult().intent;
        // With this on, Robolectric refuses to start an activity that no installed app handles.
        // The crop request then fails and the form must show the warning toast.
        shadowOf(form.getApplication()).checkActivities(true);
        shadowOf(form).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(criaFoto()));
        assertEquals("Ops - o seu dispositivo não suporta a ação de corte!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enviaFotoEGravaSeuEndereco() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        clica(form, "Enviar foto");
        assertEquals("Selecione uma foto para enviar", ShadowToast.getTextOfLatestToast());
        Uri foto = criaFoto();
        escolheFoto(form, foto);
        clica(form, "Enviar foto");
        // The test expects the second click, made while the first upload is still running, to show
        // the wait message instead of starting another upload.
        clica(form, "Enviar foto");
        assertEquals("Enviando Foto Aguarde ...", ShadowToast.getTextOfLatestToast());
        assertEquals("Foto enviada com sucesso ...", esperaToast());
        // A finished upload must leave the progress bar at 100.
        assertEquals(100, ((ProgressBar) form.findViewById(R.id.uploadProgress)).getProgress());
        // CaminhoImagem is read as a file Uri here. The copy is expected in a folder named
        // FotosObituarios with the same bytes as the chosen photo.
        File copia = new File(Uri.parse(form.CaminhoImagem).getPath());
        assertEquals("FotosObituarios", copia.getParentFile().getName());
        assertArrayEquals(Files.readAllBytes(Paths.get(foto.getPath())), Files.readAllBytes(copia.toPath()));
        esperaImagem(form);

        form.edtNomeObito.setText("Joao");
        clica(form, "CADASTRAR OBITUARIO");
        assertEquals("Dados Enviadas com Sucesso!!!", esperaToast());
        // The saved CaminhoFoto column must hold the same address the upload produced.
        assertEquals(form.CaminhoImagem, linha(1, "CaminhoFoto"));
    }

    @Test
    public void fotoIlegivelMostraOErro() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        escolheFoto(form, Uri.fromFile(new File("/nao/existe.png")));
        clica(form, "Enviar foto");
        // Reading the missing file fails inside the upload, and the form must put the failure's
        // text, which names the path, in a Toast.
        assertTrue(esperaToast().contains("/nao/existe.png"));
    }

    @Test
    public void mostraFotoDoEndereco() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        // Sets the address directly, skipping the upload, to check that "Ver foto" alone loads the
        // image.
        form.CaminhoImagem = criaFoto().toString();
        clica(form, "Ver foto");
        esperaImagem(form);
    }

    @Test
    public void alteraObituarioEscolhidoNaLista() throws Exception {
        // Inserts rows 1 and 2 straight into the table, named "OBITO 1" and "OBITO 2", with ages
        // "7" + id, that is "71" and "72".
        try (Connection c = banco()) {
            PreparedStatement ps = c.prepareStatement("INSERT INTO ObituarioOnLine (ObituarioId, NomeObito, DataObito, Idade) VALUES (?, ?, ?, ?)");
            for (int id = 1; id <= 2; id++) {
                ps.setInt(1, id);
                ps.setString(2, "OBITO " + id);
                ps.setString(3, "01/02/2020");
                ps.setString(4, "7" + id);
                ps.executeUpdate();
            }
        }
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        clica(form, "Alterar obituário");
        // "Alterar obituário" must close the form and start the list for a result, with "CADASTRO"
        // under the key Chave_Tipo.
        assertTrue(form.isFinishing());
        Intent lista = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("CADASTRO", lista.getStringExtra("Chave_Tipo"));
        // Starts the list with the very Intent the form sent, so it gets the same extras.
        ObituarioCadastro_Alterar alterar = Robolectric.buildActivity(ObituarioCadastro_Alterar.class, lista).setup().get();
        ListView lvObitos = alterar.findViewById(R.id.lvObitos);
        // Waits for the list's background query and onPostExecute to fill the adapter with both
        // rows.
        espera(() -> lvObitos.getCount() == 2);
        // Position 1 is the second row read. The test expects the server to return the rows in
        // insertion order, so this picks "OBITO 2".
        shadowOf(lvObitos).performItemClick(1);
        Intent escolhido = shadowOf(alterar).getNextStartedActivity();

        ObituarioCadastro edicao = Robolectric.buildActivity(ObituarioCadastro.class, escolhido).setup().get();
        assertEquals("OBITO 2", edicao.edtNomeObito.getText().toString());
        assertEquals("72", edicao.edtIdade.getText().toString());
        assertEquals("ATUALIZAR OBITUARIO", edicao.cmdEnviar.getText().toString());
        edicao.edtIdade.setText("73");
        edicao.cmdEnviar.performClick();
        assertEquals("Dados Atualizados com Sucesso!!!", esperaToast());
        // Only row 2 may change. Row 1 keeps its age, which shows the update targets the chosen
        // record alone.
        assertEquals("OBITO 2|73", linha(2, "NomeObito", "Idade"));
        assertEquals("OBITO 1|71", linha(1, "NomeObito", "Idade"));
    }

    @Test
    public void notificaFalecimento() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        String nome = "Ana " + System.nanoTime();
        form.edtNomeObito.setText(nome);
        clica(form, "Testar notificação");
        // The trailing newline makes the body end right after the name, so no nickname text may
        // follow when ConhecidoComo is empty.
        esperaNotificacao("topic=/topics/obituarioJarapax title=NOTA DE FALECIMENTO body=Sr(a) " + nome.toUpperCase() + "\n");
    }

    @Test
    public void notificaComApelido() throws Exception {
        ObituarioCadastro form = Robolectric.setupActivity(ObituarioCadastro.class);
        String nome = "Ana " + System.nanoTime();
        form.edtNomeObito.setText(nome);
        form.edtConhecidoComo.setText("Dona Nica");
        clica(form, "Testar notificação");
        // The nickname is expected in upper case after the name, and the line still ends there.
        esperaNotificacao("body=Sr(a) " + nome.toUpperCase() + " Mais conhecido(a) como: DONA NICA\n");
    }

    static Connection banco() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        // Uses the same string resources as the app, so the tests and the app reach the same
        // database and table.
        return DriverManager.getConnection(RuntimeEnvironment.getApplication().getString(R.string.UrlServidor),
                RuntimeEnvironment.getApplication().getString(R.string.UserServidor),
                RuntimeEnvironment.getApplication().getString(R.string.PasswordServidor));
    }

    // as colunas da linha ObituarioId = id, juntas por "|"; null sem a linha
    static String linha(int id, String... colunas) throws Exception {
        try (Connection c = banco()) {
            PreparedStatement ps = c.prepareStatement("SELECT * FROM ObituarioOnLine WHERE ObituarioId = ?");
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) return null;
            // colunas needs at least one name. A null first value makes the StringBuilder
            // constructor throw NullPointerException.
            StringBuilder valores = new StringBuilder(rs.getString(colunas[0]));
            // Later null values are appended as the text "null". For example, columns NomeObito
            // and Idade give "OBITO 2|72".
            for (int i = 1; i < colunas.length; i++) valores.append("|").append(rs.getString(colunas[i]));
            return valores.toString();
        }
    }

    static Uri criaFoto() throws Exception {
        File arquivo = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(arquivo);
    }

    // escolhe a foto na galeria; devolve o pedido de corte que isso abre
    static Intent escolheFoto(ObituarioCadastro form, Uri foto) {
        clica(form, "Carregar foto");
        ShadowActivity shadow = shadowOf(form);
        Intent escolha = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        shadow.receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(foto));
        // The started-activities queue now holds the crop request opened in answer to the chosen
        // photo. An earlier request still waiting in that queue would be returned instead.
        return shadow.getNextStartedActivityForResult().intent;
    }

    static void escolheData(int ano, int mes, int dia) {
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialogo.updateDate(ano, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog posted, so the date field already holds the new text when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void digita(EditText campo, String digitos) {
        campo.setText("");
        for (char c : digitos.toCharArray()) campo.append(String.valueOf(c));
    }

    static void clica(Activity activity, String texto) {
        // Buttons are searched for only among cmdEnviar's siblings, matching the exact caption.
        // The first match is clicked.
        ViewGroup botoes = (ViewGroup) activity.findViewById(R.id.cmdEnviar).getParent();
        for (int i = 0; i < botoes.getChildCount(); i++) {
            View v = botoes.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) {
                v.performClick();
                return;
            }
        }
        // fail throws, so a caption that is missing or misspelled stops the test here.
        fail("sem o botao " + texto);
    }

    static void espera(BooleanSupplier condicao) throws InterruptedException {
        // Gives up after 20 s of real time. Each round sleeps 20 ms and moves Robolectric's clock
        // 50 ms.
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) fail("tempo esgotado");
            Thread.sleep(20);
            // o relogio do Robolectric so anda assim; o Picasso entrega as imagens em lotes adiados
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static String esperaToast() throws InterruptedException {
        // Counts the toasts first so an older one does not count. A toast shown before this call,
        // during the click itself, is never seen, and the wait times out. That is why synchronous
        // toasts are read with getTextOfLatestToast instead.
        int antes = ShadowToast.shownToastCount();
        espera(() -> ShadowToast.shownToastCount() > antes);
        return ShadowToast.getTextOfLatestToast();
    }

    static void esperaImagem(Activity form) throws InterruptedException {
        ImageView imagem = form.findViewById(R.id.imagemEnviada);
        // The ImageView gets a drawable only once the image load delivers it on the main looper,
        // which espera keeps moving.
        espera(() -> imagem.getDrawable() != null);
    }

    static void esperaNotificacao(String trecho) throws InterruptedException {
        espera(() -> {
            try {
                // Rereads the whole log on every poll. A log that does not exist yet throws, which
                // counts as not found, so waiting continues.
                return new String(Files.readAllBytes(Paths.get(LOG_NOTIFICACOES)), "UTF-8").contains(trecho);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
