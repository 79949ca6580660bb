/*
 * Android screen that fills in an obituary form and saves it to a MySQL table over JDBC, either as
 * a new row or as an update to an existing one. onCreate binds the fields, adds input masks,
 * defaults both dates to today, and switches to update mode when the launching intent carries an
 * "OBITO" extra. Photos are picked from the gallery, cropped, uploaded to Firebase Storage, and
 * their download URL is kept in CaminhoImagem until the save task writes it. Cadastrar reads
 * TipoEnvio to run the insert or the update task. A successful insert then posts a topic
 * notification through Notificar.
 */
package fendafen.com.obituariojarapax;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import fendafen.com.obituariojarapax.Pontes.ObtuarioOnline;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class ObituarioCadastro extends Activity{

    /**
     * Request code that marks the crop result in onActivityResult; it has the same value as
     * PIC_CROP.
     */
    private static final int CROP_IMAGE = 2;

    //Conexao com o banco
    public static Connection connSql;

    //OBJETOS DO XML
    EditText edtNomeObito;
    EditText edtConhecidoComo;
    EditText edtDataObito;
    EditText edtIdade;
    EditText edtLocalVelorio;
    EditText edtLocalSepultamento;
    EditText edtCidadeSepultamento;
    EditText edtDataSepultamento;
    EditText edtHoraSepultamento;
    Button cmdEnviar;
    /**
     * Holds "CADASTRO" or "ALTERACAO". Cadastrar runs the insert task only for "CADASTRO" and the
     * update task otherwise.
     */
    String TipoEnvio;

    //VAR NUMERADOR DE OBITUARIO
    int NumeradorObito;

    //VAR IMAGEM
    private ImageView verimagem;
    /**
     * Photo URL written to the CaminhoFoto column. preencheDados sets it from an existing record,
     * and a finished upload sets it to the Firebase download URL. It stays null if neither has
     * happened.
     */
    String CaminhoImagem;

    //VARIAVEL STORAGE
    private Uri imgUrl;
    private ImageView imgPreview;

    /**
     * Request code for the gallery chooser started by CarregarFoto.
     */
    private static final int CHOOSE_IMAGE = 3;
    private StorageReference mStorageRef;
    /**
     * Kept so UploadFoto can refuse to start a second upload while this one is still running.
     */
    private StorageTask mUploadTask;
    private ProgressBar uploadProgress;
    //VARIAVEL STORAGE

    // Obituario Alterar
    private ObtuarioOnline obituarioOnline;
    /**
     * Id of the record being edited, taken from the passed object; AtualizarDados uses it as the
     * WHERE key.
     */
    String NumeradorObitoString;

//  FUNÇÃO SISTEMA PEGAR DATA ATUAL
    private Integer dia;
    /**
     * After onCreate this holds a 1-based month. The date pickers subtract 1 to hand Android its
     * zero-based month back.
     */
    private Integer mm;
    private Integer yy;
//    FUNÇÃO SISTEMA PEGAR FOTO DA GALERIA
    private static final int PICK_IMAGE = 0;
//  FUNÇÃO PARA TIRAR FOTO COM A CAMERA
    private static final int PICK_IMAGE_FROM_GALLERY = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_TAKE_PHOTO = 1;
    String mCurrentPhotoPath;
    private Uri mImageUri;
    private Uri picUri;
    private Uri uri;
    Uri currentImageUri;
    private static File imagePath;
    private Context mCon;

    final int REQUEST_CAMERA = 152;
    /**
     * Created with the activity, so runnables posted here run on the UI thread even when
     * showProgress is called from elsewhere.
     */
    private final Handler mHandler = new Handler(); // HANDLER PARA TRABALHAR COM A PROGRESSDIALOG ...
    private ProgressDialog mProgressDialog;

//  VERIFICA TAMANHO DA FOTO ... COM A CAMERA
    File file1;

//  AÇÕES DE CAMERA
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    Intent CamIntent,CropIntent;
    String ArquivoFoto;
    /**
     * Evaluated once, when the activity object is constructed.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory().toString()+"/";

    //FUNCAI DO SISTEMA
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obituario_cadastro);
//        ACESSO AO FORMULARIO
        edtNomeObito = findViewById(R.id.edtNomeObito);
        edtConhecidoComo = findViewById(R.id.edtConhecidoComo);
        edtDataObito = findViewById(R.id.edtDataObito);
        edtIdade = findViewById(R.id.edtIdade);
        edtLocalVelorio = findViewById(R.id.edtLocalVelorio);
        edtLocalSepultamento = findViewById(R.id.edtLocalSepultamento);
        edtCidadeSepultamento = findViewById(R.id.edtCidadeSepultamento);
        edtDataSepultamento = findViewById(R.id.edtDataSepultamento);
        edtHoraSepultamento = findViewById(R.id.edtHoraSepultamento);
        imgPreview = findViewById(R.id.ivFoto);
        uploadProgress = findViewById(R.id.uploadProgress);

        verimagem = findViewById(R.id.imagemEnviada);
        cmdEnviar = findViewById(R.id.cmdEnviar);

        // Uploaded photos go under the "FotosObituarios" folder of the default Firebase Storage
        // bucket.
        mStorageRef = FirebaseStorage.getInstance().getReference("FotosObituarios");

        // Each N accepts one digit and the separators are inserted while typing, e.g. typing
        // 05032024 shows 05/03/2024.
        SimpleMaskFormatter smf1 = new SimpleMaskFormatter("NN/NN/NNNN");
        MaskTextWatcher mtw1 = new MaskTextWatcher(edtDataObito, smf1);
        edtDataObito.addTextChangedListener(mtw1);

        SimpleMaskFormatter smf2 = new SimpleMaskFormatter("NN/NN/NNNN");
        MaskTextWatcher mtw2 = new MaskTextWatcher(edtDataSepultamento, smf2);
        edtDataSepultamento.addTextChangedListener(mtw2);

        SimpleMaskFormatter smf3 = new SimpleMaskFormatter("NN:NN");
        MaskTextWatcher mtw3 = new MaskTextWatcher(edtHoraSepultamento, smf3);
        edtHoraSepultamento.addTextChangedListener(mtw3);

        // Both date fields start at today in dd/MM/yyyy form. TipoEnvio is set to insert mode
        // before the extras are checked, so preencheDados can still switch it to update mode.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat stf = new SimpleDateFormat("dd/MM/yyyy");
        String hj = stf.format(now.getTime());
        edtDataObito.setText(hj);
        edtDataSepultamento.setText(hj);
        TipoEnvio="CADASTRO";

        // Alteração de Obitiorio

        Bundle BundleParam = this.getIntent().getExtras();
        // Update mode starts only when the extras contain "OBITO", whose serializable value is
        // cast to ObtuarioOnline and copied into the form.
        if(BundleParam!= null) {
            if (BundleParam.containsKey("OBITO")) {
                obituarioOnline= (ObtuarioOnline) BundleParam.getSerializable("OBITO");
                preencheDados();
            }
        }

        //*********VARIAVEL FUNCAO SISTEMA DATA
        final Calendar c = Calendar.getInstance();
        dia = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);

        mm=mm+1; //Porque janeiro começa do zero no sistema
        if(mm==13){
            mm=1; //Ano Muda ..
        }

    }

    /**
     * Posts through mHandler so it can be called from any thread. The indeterminate dialog is
     * stored in mProgressDialog for dismissProgress to close later.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(ObituarioCadastro.this, getString(R.string.title_please_wait), msg, true);
            }
        });
    }
    private void showProgress(int msgResId) {
        showProgress(getString(msgResId));
    }
    /**
     * Closes whatever dialog showProgress last stored, so it relies on showProgress having run
     * first.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });

    }

    /**
     * The three checks below are independent ifs, so more than one branch can run for the same
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // When the result code equals 1, the record is reloaded from the intent that started this
        // activity and the form is refilled.
        if(resultCode==REQUEST_IMAGE_CAPTURE){
            // Não Apagar = INSTRUÇÃO PARA RECEBER DADOS DA OUTRA TELA
            Bundle BundleParam = this.getIntent().getExtras();
            if(BundleParam!= null) {
                if (BundleParam.containsKey("OBITO")) {
                    obituarioOnline= (ObtuarioOnline) BundleParam.getSerializable("OBITO");
                    preencheDados();
                }
            }
        }
        // Keeps the picked image URI in imgUrl, which uploadImage sends later, then asks for a
        // square crop of it.
        if (requestCode == CHOOSE_IMAGE&& resultCode == RESULT_OK
                && imageReturnedIntent != null && imageReturnedIntent.getData() != null )
        {
            imgUrl = imageReturnedIntent.getData();
            performCrop();
        }
        // The preview shows the URI returned by the crop activity; the upload still uses imgUrl.
        if(requestCode == CROP_IMAGE && imageReturnedIntent != null){
            Bitmap bmp = imageReturnedIntent.getExtras().getParcelable("data");
            Uri img = imageReturnedIntent.getData();
            Picasso.with(this)
                    .load(img)
                    .into(verimagem);
        }
    }
    /*
     * Função preencher dados Classe
     * */
    private void preencheDados() {
        // The id is kept as a string for the update's WHERE clause. The current photo URL is also
        // kept, so an update without a new upload leaves CaminhoFoto unchanged. The last steps
        // relabel the button, switch TipoEnvio so Cadastrar runs the update, and load the photo
        // preview.
        NumeradorObitoString=obituarioOnline.getId();
        edtNomeObito.setText(obituarioOnline.getNomeObito());
        edtConhecidoComo.setText(obituarioOnline.getConhecidocomo());
        edtDataObito.setText(obituarioOnline.getDataObito());
        edtIdade.setText(obituarioOnline.getIdade());
        edtLocalVelorio.setText(obituarioOnline.getVelorioLocal());
        edtLocalSepultamento.setText(obituarioOnline.getSepultamentoLocal());
        edtHoraSepultamento.setText(obituarioOnline.getHorarioSepultamento());
        edtDataSepultamento.setText(obituarioOnline.getDataSepultamento());
        edtCidadeSepultamento.setText(obituarioOnline.getCidadeSepultamento());
        CaminhoImagem = obituarioOnline.getImgUrl();
        cmdEnviar.setText("ATUALIZAR OBITUARIO");
        TipoEnvio="ALTERACAO";
        Picasso.with(this).load(CaminhoImagem).into(verimagem);
    }
    @Override
    protected  void onResume(){
        super.onResume();
    }
    //envia para o banco MySQL
    public void Cadastrar(View view){
        // Button handler. TipoEnvio is assigned in onCreate, so it is set before any click.
        if(TipoEnvio.equals("CADASTRO")){
            new EnviarDados().execute();
        }else{
            new AtualizarDados().execute();
        }
    }
    //Não APAGAR
    public  void CarregarFoto(View view){
        // A chooser wraps an ACTION_PICK for any image type; the result comes back under
        // CHOOSE_IMAGE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Selecione uma Foto"), CHOOSE_IMAGE);
    }
    private void performCrop() {
        try{
            // Asks the system crop action for a 1:1 crop scaled to 340x340, returned as data and
            // written back to imgUrl. If no app handles the action, only a toast is shown and
            // imgUrl stays as picked, so the uncropped image can still be uploaded.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imgUrl, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 340);
            cropIntent.putExtra("outputY", 340);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("output", imgUrl);
            startActivityForResult(cropIntent, CROP_IMAGE);
        }catch (ActivityNotFoundException anfe){
            Toast.makeText(this,"Ops - o seu dispositivo não suporta a ação de corte!",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Resolves the content type of the URI and maps it to an extension, e.g. image/jpeg gives
     * "jpg".
     */
    private String getFileExtension(Uri uri){
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    public void UploadFoto(View view){
//        ENVIAR FOTO AO FIREBASE STORAGE
        if(mUploadTask !=null && mUploadTask.isInProgress()){
            Toast.makeText(this,"Enviando Foto Aguarde ...",Toast.LENGTH_LONG).show();
        }else{
            uploadImage();
        }
    }

    private void uploadImage(){
        if(imgUrl != null){
            // Names the object after the current time in milliseconds plus the extension, e.g.
            // "<millis>.jpg", so repeated uploads do not overwrite each other.
            StorageReference  fileReference = mStorageRef.child(System.currentTimeMillis()+"."+getFileExtension(imgUrl));
            mUploadTask = fileReference.putFile(imgUrl).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The progress bar is reset 500 ms after success, so the full bar stays
                    // visible briefly.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgress.setProgress(0);
                        }
                    }, 500);
                    Toast.makeText(ObituarioCadastro.this,"Foto enviada com sucesso ...",Toast.LENGTH_SHORT).show();
                    // The save tasks read CaminhoImagem, so the upload must finish before
                    // Cadastrar for the new photo to be stored.
                    CaminhoImagem = taskSnapshot.getDownloadUrl().toString();
                    Picasso.with(ObituarioCadastro.this)
                            .load(CaminhoImagem)
                            .into(verimagem);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(ObituarioCadastro.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent, e.g. 250 of 1000 bytes gives 25.0, shown as 25.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()/ taskSnapshot.getTotalByteCount());
                    uploadProgress.setProgress((int) progress);
                }
            });
        }else{
            // Reached when no image was picked through CarregarFoto yet.
            Toast.makeText(this,"Selecione uma foto para enviar",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reloads the preview from whatever URL CaminhoImagem currently holds.
     */
    public void LerImagem(View view){
        Picasso.with(this).load(CaminhoImagem).into(verimagem);
    }

    /**
     * Opens ObituarioCadastro_Alterar with Chave_Tipo set to "CADASTRO" and finishes this screen
     * right after launching it.
     */
    public  void Alteracao(View view){
        Intent alterarObito = new Intent(this,ObituarioCadastro_Alterar.class);
        Bundle p = new Bundle();
        p.putString("Chave_Tipo","CADASTRO");
        alterarObito.putExtras(p);
        startActivityForResult(alterarObito,1);
        finish();
    }
    public void DataSepultamento(View view){
        // Opens at today's date, with mm-1 restoring the zero-based month. The chosen month index
        // is shifted up by one and day and month are zero-padded, e.g. day 5, index 2, year Y
        // gives "05/03/Y".
        DatePickerDialog picker = new DatePickerDialog(ObituarioCadastro.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1;
                if(monthOfYear==13){
                    monthOfYear=1;
                }

                String diaTrue = String.format("%02d",dayOfMonth);
                String mesTrue = String.format("%02d",monthOfYear);

                edtDataSepultamento.setText(diaTrue+"/"+mesTrue+"/"+year);

            }
        }, yy,(mm-1), dia);
        picker.show();
    }
    public void DataObito(View view){
        // Same conversion as DataSepultamento, written to the death-date field; e.g. day 9, index
        // 10, year Y gives "09/11/Y".
        DatePickerDialog picker = new DatePickerDialog(ObituarioCadastro.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1;
                if(monthOfYear==13){
                    monthOfYear=1;
                }
                String diaTrue = String.format("%02d",dayOfMonth);
                String mesTrue = String.format("%02d",monthOfYear);

                edtDataObito.setText(diaTrue+"/"+mesTrue+"/"+year);

            }
        }, yy,(mm-1), dia);
        picker.show();
    }

    // CODIGO NOVA API ENVIO DE NOTIFICAÇÃO ...(FIREBASE)

    public void NotificatTeste(View view) {
        new Notificar().execute();
    }
    /**
     * Sends one JSON POST to the URL in the UrlNotificacao resource, with the Authorization header
     * from another string resource. The message is addressed to the obituarioJarapax topic. Any
     * exception is only logged, so the screen never learns whether the notification went out.
     */
    public class Notificar extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL mUrl = new URL(getString(R.string.UrlNotificacao));

                HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setDoOutput(true);

                //server type
                mHttpURLConnection.setRequestMethod("POST");

                //Authentication
                mHttpURLConnection.setRequestProperty("Authorization", getString(R.string.ChaveServidorMensagem));

                //Content type
                mHttpURLConnection.setRequestProperty("Content-Type", "application/json");

//--------------------- MONTAGEM DA MENSAGEM ------------------------
                //Data: Instance of JSONObject Class => Represents JSON data structure

                JSONObject jObj = new JSONObject();
                jObj.put("to", "/topics/obituarioJarapax");

                //Building notification object => Purpose of creating different object according to Android SDK
                String conhecidoComo = edtConhecidoComo.getText().toString().toUpperCase();
                String msgNotificacao = "";
                // With no nickname the body is just "Sr(a) " plus the upper-cased name. Otherwise
                // the upper-cased nickname is appended after it.
                if(conhecidoComo.equals("")){

                     msgNotificacao = "Sr(a) "+edtNomeObito.getText().toString().toUpperCase();

                }else{

                    msgNotificacao = "Sr(a) "+edtNomeObito.getText().toString().toUpperCase()+
                            " Mais conhecido(a) como: "+conhecidoComo;

                }

                JSONObject jNotif = new JSONObject();
                jNotif.put("title", "NOTA DE FALECIMENTO");
                jNotif.put("body", msgNotificacao);
                // The sound is sent as the resource entry name of the raw file, not its numeric
                // id. The channel id and icon are plain names.
                jNotif.put("sound", getResources().getResourceEntryName(R.raw.notafalecimento));
                jNotif.put("android_channel_id", "ObituarioJarapax");
                jNotif.put("icon", "logosmall");

                //Adding notification object, which is configured above, with jObj object
                jObj.put("notification", jNotif);

                //Writing json object into server
                OutputStreamWriter mOSW = new OutputStreamWriter(mHttpURLConnection.getOutputStream());
                mOSW.write(jObj.toString());
                mOSW.flush();
                mOSW.close();

                //Reading server response source code
                mHttpURLConnection.getInputStream().close();
                mHttpURLConnection.disconnect();

            } catch (Exception e) {
                Log.d("Error", ""+e);
            }

            return null;
        }
    }


    /**
     * The name and date fields are copied when the task is constructed on the UI thread, and only
     * these copies are validated. The insert itself reads the fields again in the background.
     */
    private class EnviarDados extends AsyncTask<String, String, String>{

        String mensagem = "";
        Boolean isSuccess = false;
        String NomeObt = edtNomeObito.getText().toString();
        String dtob = edtDataObito.getText().toString();

        @Override
        protected void onPreExecute() {
            showProgress("Enviando Obituario... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            // The result message is always shown. Only on success is the notification sent and the
            // screen closed; on failure the form stays open for another try.
            dismissProgress();
            Toast.makeText(ObituarioCadastro.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                new Notificar().execute();
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // A blank name or a blank death date both give the same message and skip the database.
            if(NomeObt.trim().equals("")||dtob.trim().equals(""))
                mensagem = "Você deve informa o nome do Obito";
            else
            {
                try {
                    // Loads the MySQL JDBC driver by name; if it is absent, the
                    // ClassNotFoundException branch below sets the message.
                    Class.forName ( "com.mysql.jdbc.Driver" );

                    // URL, user and password all come from string resources.
                    Connection con = DriverManager.getConnection ( getString(R.string.UrlServidor), getString(R.string.UserServidor), getString(R.string.PasswordServidor) );
                    if (con == null)
                    {
                        mensagem = "Erro de conexao com o servidor";

                    }
                    else
                    {
                        // The next id is the ObituarioId of the row the result set places last,
                        // plus one, e.g. 41 becomes 42. An empty table starts at 1.
                        PreparedStatement selectPs = con.prepareStatement("SELECT * FROM ObituarioOnLine");
                        ResultSet QtdRegistro = selectPs.executeQuery();

                        if(QtdRegistro.last()){
                            NumeradorObito = Integer.parseInt(QtdRegistro.getString("ObituarioId"));
                            NumeradorObito = NumeradorObito + 1;
                        }else{
                            NumeradorObito = 1;
                        }

                        // The eleven placeholders follow the column list. Text fields are
                        // upper-cased, while dates, time and age are stored as typed.
                        // CaminhoImagem may be null when no photo was uploaded or loaded.
                        PreparedStatement QuerySQl = con.prepareStatement("INSERT INTO ObituarioOnLine (ObituarioId,NomeObito, ConhecidoComo, DataObito, LocalVelorio, LocalSepultamento, CidadeSepultamento, HorarioSepultamento, DataSepultamento, CaminhoFoto, Idade) values (?,?,?,?,?,?,?,?,?,?,?)");
                        QuerySQl.setString(1, String.valueOf(NumeradorObito));
                        QuerySQl.setString(2, edtNomeObito.getText().toString().toUpperCase());
                        QuerySQl.setString(3, edtConhecidoComo.getText().toString().toUpperCase());
                        QuerySQl.setString(4, edtDataObito.getText().toString());
                        QuerySQl.setString(5, edtLocalVelorio.getText().toString().toUpperCase());
                        QuerySQl.setString(6, edtLocalSepultamento.getText().toString().toUpperCase());
                        QuerySQl.setString(7, edtCidadeSepultamento.getText().toString().toUpperCase());
                        QuerySQl.setString(8, edtHoraSepultamento.getText().toString());
                        QuerySQl.setString(9, edtDataSepultamento.getText().toString());
                        QuerySQl.setString(10, CaminhoImagem);
                        QuerySQl.setString(11, edtIdade.getText().toString());
                        QuerySQl.executeUpdate();
                        con.close();
                        mensagem = "Dados Enviadas com Sucesso!!!";
                        isSuccess=true;

                    }
                }
                catch (ClassNotFoundException e)
                {
                    // Each failure type becomes a prefixed message for the toast, and isSuccess
                    // stays false so the activity is not closed.
                    isSuccess = false;
                    mensagem = "Exceptions Class "+e.getMessage();

                } catch (SQLException e)
                {
                    isSuccess = false;
                    mensagem = "Exceptions Sql "+e.getMessage();

                }
                catch (Exception e)
                {
                    isSuccess = false;
                    mensagem = "Exceptions rec " +e.getMessage();
                }
            }
            return mensagem;
        }
    }

    /**
     * Mirrors EnviarDados but updates the row whose ObituarioId equals NumeradorObitoString. It
     * sends no notification and stores the text fields without upper-casing them.
     */
    private class AtualizarDados extends AsyncTask<String, String, String>{

        String mensagem = "";
        Boolean isSuccess = false;
        String NomeObt = edtNomeObito.getText().toString();
        String dtob = edtDataObito.getText().toString();

        @Override
        protected void onPreExecute() {
            showProgress("Atualizando Obituario... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ObituarioCadastro.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // Only a successful update closes the screen; otherwise the form stays for
                // correction.
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Same blank-name or blank-date check as the insert, run on the values copied at
            // construction.
            if(NomeObt.trim().equals("")||dtob.trim().equals(""))
                mensagem = "Você deve informa o nome do Obito";
            else
            {
                try {
                    Class.forName ( "com.mysql.jdbc.Driver" );

                    Connection con = DriverManager.getConnection ( getString(R.string.UrlServidor), getString(R.string.UserServidor), getString(R.string.PasswordServidor) );
                    if (con == null)
                    {
                        mensagem = "Erro de conexao com o servidor";

                    }
                    else
                    {
                        // Parameters 1 to 10 are the new values in SET order. Parameter 11 is the
                        // record id used in the WHERE clause.
                        PreparedStatement QuerySQl = con.prepareStatement("UPDATE ObituarioOnLine SET NomeObito=?,ConhecidoComo=?,DataObito=?,Idade=?,LocalVelorio=?,LocalSepultamento=?,CidadeSepultamento=?,HorarioSepultamento=?,DataSepultamento=?,CaminhoFoto=? WHERE ObituarioId = ?");
                        QuerySQl.setString(1, edtNomeObito.getText().toString());
                        QuerySQl.setString(2, edtConhecidoComo.getText().toString());
                        QuerySQl.setString(3, edtDataObito.getText().toString());
                        QuerySQl.setString(4, edtIdade.getText().toString());
                        QuerySQl.setString(5, edtLocalVelorio.getText().toString());
                        QuerySQl.setString(6, edtLocalSepultamento.getText().toString());
                        QuerySQl.setString(7, edtCidadeSepultamento.getText().toString());
                        QuerySQl.setString(8, edtHoraSepultamento.getText().toString());
                        QuerySQl.setString(9, edtDataSepultamento.getText().toString());
                        QuerySQl.setString(10, CaminhoImagem);
                        QuerySQl.setString(11, NumeradorObitoString);
                        QuerySQl.executeUpdate();
                        con.close();
                        mensagem = "Dados Atualizados com Sucesso!!!";
                        isSuccess=true;

                    }
                }
                catch (ClassNotFoundException e)
                {
                    // As in the insert, a failure keeps isSuccess false and turns the exception
                    // into the toast text.
                    isSuccess = false;
                    mensagem = "Exceptions Class "+e.getMessage();

                } catch (SQLException e)
                {
                    isSuccess = false;
                    mensagem = "Exceptions Sql "+e.getMessage();

                }
                catch (Exception e)
                {
                    isSuccess = false;
                    mensagem = "Exceptions rec " +e.getMessage();
                }
            }
            return mensagem;
        }
    }

}
