/*
 * Reads the ObituarioOnLine rows from MySQL and lists them by name. Tapping a name opens
 * ObituarioCadastro with that record and closes this list. onCreate sets the layout and the click
 * listener, then starts ListarDados. ListarDados reads the rows over JDBC on a background thread
 * into its own list. On the main thread it shows any error text, moves that list into obitos and
 * builds the adapter from the names. The click handler looks up obitos by position. That works
 * because the adapter's names come from the same list, in the same order.
 */
package fendafen.com.obituariojarapax;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import fendafen.com.obituariojarapax.Pontes.ObtuarioOnline;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

// Lista os obituarios do banco; o escolhido abre em ObituarioCadastro para alteracao
public class ObituarioCadastro_Alterar extends Activity {

    ListView lvObitos;
    /**
     * Empty until onPostExecute replaces it with the loaded list, so no item can be clicked before
     * loading ends. Position N in the ListView is element N here.
     */
    ArrayList<ObtuarioOnline> obitos = new ArrayList<ObtuarioOnline>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obituario_cadastro_alterar);
        lvObitos = findViewById(R.id.lvObitos);
        lvObitos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent alterar = new Intent(ObituarioCadastro_Alterar.this, ObituarioCadastro.class);
                // ObtuarioOnline is Serializable, which lets it travel as an Intent extra.
                // ObituarioCadastro reads it under the key "OBITO".
                alterar.putExtra("OBITO", obitos.get(position));
                startActivity(alterar);
                // Closing the list here means Back from the edit form does not return to it.
                finish();
            }
        });
        // Started after the listener is set. The rows appear only when the task's onPostExecute
        // runs on the main thread.
        new ListarDados().execute();
    }

    private class ListarDados extends AsyncTask<String, String, String> {

        /**
         * Filled only in doInBackground and handed to the activity in onPostExecute, so obitos
         * never changes while a load is running.
         */
        ArrayList<ObtuarioOnline> lidos = new ArrayList<ObtuarioOnline>();

        @Override
        protected void onPostExecute(String r) {
            // An empty string means the query finished. Any other text is shown, yet the rows read
            // before the failure are still listed below.
            if (!r.equals("")) {
                Toast.makeText(ObituarioCadastro_Alterar.this, r, Toast.LENGTH_LONG).show();
            }
            obitos = lidos;
            ArrayList<String> nomes = new ArrayList<String>();
            for (ObtuarioOnline obito : obitos) {
                nomes.add(obito.getNomeObito());
            }
            // The names list is built from obitos in the same order, which keeps click positions
            // and rows aligned.
            lvObitos.setAdapter(new ArrayAdapter<String>(ObituarioCadastro_Alterar.this, android.R.layout.simple_list_item_1, nomes));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                // URL, user and password come from string resources, the same ones the tests use.
                Connection con = DriverManager.getConnection(getString(R.string.UrlServidor), getString(R.string.UserServidor), getString(R.string.PasswordServidor));
                // No ORDER BY, so the list follows whatever order the server returns the rows in.
                ResultSet rs = con.prepareStatement("SELECT * FROM ObituarioOnLine").executeQuery();
                while (rs.next()) {
                    lidos.add(new ObtuarioOnline(rs.getString("ObituarioId"), rs.getString("NomeObito"), rs.getString("ConhecidoComo"),
                            rs.getString("DataObito"), rs.getString("Idade"), rs.getString("LocalVelorio"), rs.getString("LocalSepultamento"),
                            rs.getString("HorarioSepultamento"), rs.getString("DataSepultamento"), rs.getString("CidadeSepultamento"),
                            rs.getString("CaminhoFoto")));
                }
                con.close();
                return "";
            } catch (Exception e) {
                // The message is prefixed with "Exceptions " and returned instead of thrown, so
                // onPostExecute can show it in a Toast.
                return "Exceptions " + e.getMessage();
            }
        }
    }
}
