/*
 * Lets the user attach materials to one service call. Each material is tied to an asset of that
 * call when the call has any, and to a category and quantity. The intent extras carry the call
 * context in; onCreate fills the asset and category spinners from SQLiteManage, and choosing a
 * category loads that category's materials into a list that shares its adapter with an
 * autocomplete field. Save checks the form, writes a row through salvarMaterial, adds a summary
 * line to the list of added materials and resets the form. Back reopens ChamadoInteracao with the
 * same extras.
 */
package br.com.fenrator.arenago.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields keep the form state between callbacks: the row lists mirror the spinner and list
 * contents, and idMaterial, chamadoComAtivo and unidadeMedida carry choices from the load methods
 * to the save handler.
 */
public class ChamadoMaterial extends AppCompatActivity {

    private static final int BARCODE_READER_ACTIVITY_REQUEST = 1208;
    private static final String[] COUNTRIES = {"Belgium", "France", "France_", "Italy", "Germany", "Spain", "abcf",
            "FFa", "FFb", "bFF", "aFF"};
    /**
     * Call context read from the intent extras; voltar sends these values back under the same
     * keys.
     */
    private String id = "";
    private String idChamado = "";
    private String idBotao = "";
    private String idInteracao = "";
    private String idModelo = "";
    private String titulo = "";
    private String strBotoes = "";
    private String idAtivo = "";
    private String idContrato = "";
    private String idMaterial = "";
    private EditText textQtdMaterial;
    /**
     * Asset rows for the call: column 1 is the display name and column 2 is the numeric asset id
     * parsed at save.
     */
    private List<String[]> listaAtivosChamado;
    /**
     * Category rows: column 1 is the label, 2 the type id used to load materials, 3 the unit of
     * measure and 4 the text shown in brackets in the observation hint.
     */
    private List<String[]> listaTipoMaterial;
    /**
     * Material rows of the current category: column 1 is the name shown in the list, column 2 the
     * id stored when saving.
     */
    private List<String[]> listaMateriais;
    private ListView listViewMateriaisAdicionados;
    private ListView lstMaterial2;
    private EditText editTextObsMaterial;
    private Spinner lstAtivos;
    private Spinner lstMateriais;
    private Spinner lstTipoMaterial;
    private Button btnSalvar;
    private ImageView btnBarcode;
    private ArrayAdapter<String> adapter;
    /**
     * Turns false only when the call has no assets; it then drops the asset check at save and the
     * asset name from the summary text.
     */
    private boolean chamadoComAtivo = true;
    /**
     * Unit of the chosen category, put into the saved summary text; set to an empty string while
     * the category placeholder is selected.
     */
    private String unidadeMedida;
    private LinearLayout layoutMateriais;
    AutoCompleteTextView autoTextView;
    /**
     * Backing list of every adapter bound to listViewMateriaisAdicionados, so adding to it and
     * notifying updates the visible list.
     */
    ArrayList<String> materiaisAdicionados = new ArrayList<String>();


    private Integer totalListaTipoMaterial = 0;
    private Integer totalListaMaterial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamado_material);

        // Every extra but idAtivo is read with toString, so the activity must be started with all
        // of them or onCreate throws.
        id = getIntent().getExtras().get("id").toString();
        idChamado = getIntent().getExtras().get("idChamado").toString();
        idBotao = getIntent().getExtras().get("idBotao").toString();
        idInteracao = getIntent().getExtras().get("idInteracao").toString();
        idModelo = getIntent().getExtras().get("idModelo").toString();
        titulo = getIntent().getExtras().get("tituloBotao").toString().toUpperCase();
        strBotoes = getIntent().getExtras().get("strBotoes").toString().toUpperCase();
        // idAtivo is optional and stays an empty string when absent.
        if (getIntent().getExtras().get("idAtivo") != null) {
            idAtivo = getIntent().getExtras().get("idAtivo").toString();
        }
        idContrato = getIntent().getExtras().get("idContrato").toString();
        setTitle("Materiais do chamado: " + idChamado);

        lstAtivos = findViewById(R.id.lstAtivosChamadoMaterial);
        lstTipoMaterial = findViewById(R.id.lstTipoMaterial);
        btnSalvar = findViewById(R.id.btnSalvarMaterial);
        btnSalvar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.salvar, 0, 0, 0);
        btnBarcode = findViewById(R.id.btnBarcode);
        textQtdMaterial = findViewById(R.id.editTextQtdMaterial);
        listViewMateriaisAdicionados = findViewById(R.id.listViewMateriaisAdicionados);
        lstMaterial2 = findViewById(R.id.lstMaterial2);
        layoutMateriais = findViewById(R.id.layoutMateriais);
        editTextObsMaterial = findViewById(R.id.editTextObsMaterial);

        // Quantity accepts digits with a decimal point.
        textQtdMaterial.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The keyboard is kept hidden on entry so the spinners, not the text fields, take the
        // first input.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textQtdMaterial.getWindowToken(), 0); // hide
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        imm.hideSoftInputFromWindow(editTextObsMaterial.getWindowToken(), 0); // hide
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Order matters: carregarSelectAtivos decides chamadoComAtivo, which the focus branch
        // below reads, and adicionarClickBotao binds the first adapter over materiaisAdicionados
        // before listarMateriaisChamado fills it.
        carregarSelectAtivos();
        carregarSelectTipoMateriais();

        adicionarClickBotao();
        listarMateriaisChamado();

        // With assets the asset spinner gets focus first; without them it is hidden and the
        // category spinner takes focus.
        if (chamadoComAtivo) {
            lstAtivos.setFocusable(true);
            lstAtivos.setFocusableInTouchMode(true);
            lstAtivos.requestFocusFromTouch();
            lstAtivos.requestFocus();
        } else {
            lstAtivos.setVisibility(View.GONE);
            lstTipoMaterial.setFocusable(true);
            lstTipoMaterial.setFocusableInTouchMode(true);
            lstTipoMaterial.requestFocusFromTouch();
            lstTipoMaterial.requestFocus();
        }


    }

    /**
     * Puts a close icon on the right side of the field; carregarAutoComplete detects taps on it.
     */
    private void addRightCancelDrawable(EditText editText){
        Drawable cancelButton = ContextCompat.getDrawable(this,R.drawable.ic_baseline_close_24);
        // setCompoundDrawables draws a drawable with its own bounds, so without these intrinsic
        // bounds the icon would have zero size.
        cancelButton.setBounds(0, 0, cancelButton.getIntrinsicWidth(), cancelButton.getIntrinsicHeight());
        editText.setCompoundDrawables(null, null, cancelButton, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chamado_material, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the asset spinner for the call. Position 0 is the "ATIVO" placeholder, so spinner
     * position p maps to row p - 1 of listaAtivosChamado.
     */
    public  void  carregarSelectAtivos(){
        try {
            SQLiteManage manager = new SQLiteManage(this);
            manager.open();
            listaAtivosChamado = manager.listarAtivosChamado(idChamado);
            manager.close();
            lstAtivos = findViewById(R.id.lstAtivosChamadoMaterial);
            List<String> list = new ArrayList<String>();
            list.add("ATIVO");
            // With no assets the flag is cleared and the spinner gets no adapter; onCreate then
            // hides it.
            if (listaAtivosChamado.size() == 0) {
                chamadoComAtivo = false;
                return;
            }

            for (int i = 0; i < listaAtivosChamado.size(); i++) {
                list.add(listaAtivosChamado.get(i)[1]);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            lstAtivos.setAdapter(dataAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the category spinner for the contract. With more than one category a placeholder is
     * inserted at position 0; with exactly one, that category's materials are loaded at once.
     */
    public void carregarSelectTipoMateriais(){
        try {
            // Clearing idMaterial forces a new material pick before save.
            idMaterial = "";
            SQLiteManage manager = new SQLiteManage(this);
            manager.open();
            listaTipoMaterial = manager.listarTipoMateriais(idContrato);
            manager.close();
            lstTipoMaterial = findViewById(R.id.lstTipoMaterial);
            List<String> list = new ArrayList<String>();
            totalListaTipoMaterial = listaTipoMaterial.size();
            if (listaTipoMaterial.size() > 1) {
                list.add("SELECIONE A CATEGORIA DA LPU");
            }else {
                // With an empty category list get(0) throws, the catch prints it and the spinner
                // is left without an adapter.
                carregarSelectMateriais(listaTipoMaterial.get(0)[2]);
            }
            for (int i = 0; i < listaTipoMaterial.size(); i++) {
                list.add(listaTipoMaterial.get(i)[1]);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            lstTipoMaterial.setAdapter(dataAdapter);
            // Maps the spinner position to a category row, sets the unit and hint, then loads its
            // materials.
            lstTipoMaterial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int posicao, long arg3) {
                    // With more than one category, position 0 is the "select" placeholder
                    if (posicao == 0) {
                        if (listaTipoMaterial.size() > 1) {
                            unidadeMedida = "";
                            editTextObsMaterial.setHint("");
                            return;
                        }else{
                            // With a single category, position 0 is the category itself, so the
                            // row index equals the position.
                            unidadeMedida = listaTipoMaterial.get(posicao)[3];
                            editTextObsMaterial.setHint(listaTipoMaterial.get(posicao)[3] + "(" + listaTipoMaterial.get(posicao)[4] + ")");
                            carregarSelectMateriais(listaTipoMaterial.get(posicao)[2]);
                            return;
                        }
                    }
                    // Placeholder offset: with three categories, position 2 selects row 1.
                    unidadeMedida = listaTipoMaterial.get(posicao - 1)[3];
                    editTextObsMaterial.setHint(listaTipoMaterial.get(posicao - 1)[3] + "(" + listaTipoMaterial.get(posicao - 1)[4] + ")");
                    carregarSelectMateriais(listaTipoMaterial.get(posicao - 1)[2]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Adapter of the current material list, shared by lstMaterial2 and the autocomplete field and
     * replaced on each carregarSelectMateriais call.
     */
    ArrayAdapter<String> dataAdapter;

    /**
     * Builds a dialog that places a plain text field and an autocomplete field over the given
     * adapter inside the alert_scroll layout's radio group.
     */
    public void carregarAutoCompleteMateriais(ArrayAdapter<String> dataAdapter){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione o material");
        View dialogView = LayoutInflater.from(ChamadoMaterial.this).
                inflate(R.layout.alert_scroll, null);
        EditText editText = new EditText(ChamadoMaterial.this);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        editText.setWidth(500);
        AutoCompleteTextView autoTextView = new AutoCompleteTextView(ChamadoMaterial.this);
        autoTextView.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        autoTextView.setWidth(500);
        autoTextView.setAdapter(dataAdapter);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioAtividade);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        radioGroup.addView(editText);
        radioGroup.addView(autoTextView);

        builder.setView(dialogView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // OK has no action of its own; the dialog just closes.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void carregarAutoComplete(ArrayAdapter<String> dataAdapter){
        try {
            autoTextView = findViewById(R.id.autocompleteMaterial);
            // Filtering starts after one typed character. Since the adapter is shared with
            // lstMaterial2, the filter also narrows the visible list.
            autoTextView.setThreshold(1);
            // The field's own suggestion dropdown is one pixel high, so the matches are seen
            // through lstMaterial2.
            autoTextView.setDropDownHeight(1);
            autoTextView.setAdapter(dataAdapter);
            autoTextView.setHint("Informe o Material");
            addRightCancelDrawable(autoTextView);
            autoTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index of the right drawable in the array from getCompoundDrawables, ordered
                    // left, top, right, bottom.
                    final int DRAWABLE_RIGHT = 2;
                    // A tap on the close icon at the right clears the field and shows the list again
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // A release within the icon width of the right edge counts as a tap on the
                        // icon: with getRight 1000 and a 48-pixel icon, x at 952 or more clears
                        // the text and shows the list again; returning true consumes the event.
                        if(event.getRawX() >= (autoTextView.getRight() - autoTextView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            autoTextView.setText("");
                            lstMaterial2.setVisibility(View.VISIBLE);
                            layoutMateriais.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    return false;
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the materials of a category into lstMaterial2 and the autocomplete field, clearing any
     * material chosen before.
     */
    public void carregarSelectMateriais(String idTipoMaterial){
        try {
            // idMaterial is set again only by a click in lstMaterial2.
            idMaterial = "";
            lstMaterial2.setVisibility(View.VISIBLE);
            layoutMateriais.setVisibility(View.VISIBLE);
            SQLiteManage manager = new SQLiteManage(this);
            manager.open();
            listaMateriais = manager.listarMateriaisSimples(idTipoMaterial, idContrato);
            manager.close();
            List<String> list = new ArrayList<String>();
            totalListaMaterial = listaMateriais.size();
            for (int i = 0; i < listaMateriais.size(); i++) {
                list.add(listaMateriais.get(i)[1]);
            }

            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
            // A single material means no choice is needed, so focus moves to the quantity.
            if (listaMateriais.size() == 1) {
                textQtdMaterial.requestFocus();
            }
            lstMaterial2.setAdapter(dataAdapter);
            // Also stores the field in autoTextView, which the save handler reads.
            carregarAutoComplete(dataAdapter);
            AutoCompleteTextView autoTextView = findViewById(R.id.autocompleteMaterial);
            autoTextView.setText("");
            if (!(idTipoMaterial.equals("0"))) {
                lstMaterial2.setVisibility(View.VISIBLE);
                layoutMateriais.setVisibility(View.VISIBLE);
            }
            // getItem reads the adapter's current, possibly filtered, items, so the clicked
            // position matches what the list shows; the list then hides and the name goes into the
            // field.
            lstMaterial2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AutoCompleteTextView autoTextView = findViewById(R.id.autocompleteMaterial);
                    lstMaterial2.setVisibility(View.GONE);
                    layoutMateriais.setVisibility(View.GONE);
                    // The name passed in is the String object taken from listaMateriais, so
                    // encontrarIdMaterial finds its row.
                    idMaterial = encontrarIdMaterial(dataAdapter.getItem(position).toString());
                    autoTextView.setText(dataAdapter.getItem(position).toString());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Scans every material row and returns column 2 of the last row whose name matches, or an
     * empty string when none does.
     */
    private String encontrarIdMaterial(String nomeMaterial) {
        String id = "";
        for (int i = 0; i < listaMateriais.size(); i++) {
            if (listaMateriais.get(i)[1] == nomeMaterial) {
                id = listaMateriais.get(i)[2];
            }
        }
        return id;
    }

    /**
     * Binds the added-materials list and the button handlers.
     */
    public void adicionarClickBotao() {
        try {
            // Shows materiaisAdicionados; listarMateriaisChamado rebinds a new adapter over the
            // same list when saved rows exist.
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, materiaisAdicionados);
            listViewMateriaisAdicionados.setAdapter(adapter);

            btnBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            btnSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Integer idAtivoMaterial = 0;
                        // Checks in order asset, material, quantity, and stops at the first
                        // missing one with a toast.
                        if (lstAtivos.getSelectedItemPosition() == 0 && chamadoComAtivo){
                            Toast.makeText(ChamadoMaterial.this, "Selecione o Ativo",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }else if (idMaterial.equals("")) {
                            Toast.makeText(ChamadoMaterial.this, "Informe o Material",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }else if (textQtdMaterial.getText().toString().equals("")) {
                            Toast.makeText(ChamadoMaterial.this, "Informe a quantidade",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String txtMaterial = "";
                        if (chamadoComAtivo) {
                            // Same placeholder offset as the spinner: position 1 is asset row 0. A
                            // non-numeric id throws here; the catch prints it and nothing is
                            // saved.
                            idAtivoMaterial = Integer.parseInt(listaAtivosChamado.get(lstAtivos.getSelectedItemPosition() - 1)[2]);
                            String nomeAtivo =listaAtivosChamado.get(lstAtivos.getSelectedItemPosition() - 1)[1];
                            // Summary example: quantity "2", unit "M", observation "cabo",
                            // material "Fio" and asset "Poste 3" give "2 M cabo Fio - Poste 3".
                            txtMaterial = textQtdMaterial.getText().toString() + " " + unidadeMedida + " " + editTextObsMaterial.getText() + " " +  autoTextView.getText() + " - " + nomeAtivo;
                        }else{
                            txtMaterial = textQtdMaterial.getText().toString() + " " + unidadeMedida + " " + editTextObsMaterial.getText() + " " +  autoTextView.getText();
                        }

                        // idAtivoMaterial stays 0 when the call has no assets.
                        salvarMaterial(idChamado,
                                idMaterial,
                                idAtivoMaterial,
                                textQtdMaterial.getText().toString(),
                                txtMaterial,
                                editTextObsMaterial.getText().toString());
                        // salvarMaterial handles its own exceptions, so the line is added to the
                        // list even if the write failed.
                        materiaisAdicionados.add(txtMaterial);
                        adapter.notifyDataSetChanged();
                        if (chamadoComAtivo)
                            lstAtivos.setSelection(0);
                        // With several categories the form goes back to the placeholder and the
                        // material list is reloaded with type "0"; with one category the materials
                        // stay loaded.
                        if (listaTipoMaterial.size() > 1) {
                            lstTipoMaterial.setSelection(0);
                            carregarSelectMateriais("0");
                        }else{
                            if (listaMateriais.size() <= 1) {
                                textQtdMaterial.requestFocus();
                            }
                        }
                        textQtdMaterial.setText("");

                        editTextObsMaterial.setText("");
                        editTextObsMaterial.setHint("");
                        editTextObsMaterial.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        autoTextView.setText("");
                        idMaterial = "";
                        Toast.makeText(ChamadoMaterial.this, "Material salvo com sucesso.",
                                Toast.LENGTH_SHORT).show();
                        lstAtivos.setFocusable(true);
                        lstAtivos.setFocusableInTouchMode(true);
                        lstAtivos.requestFocusFromTouch();
                        lstAtivos.requestFocus();
                    }catch (Exception ex){
                        System.out.println("iii ERRO: " + ex.getLocalizedMessage());
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens the database, writes one material row for the call and closes it; exceptions are
     * printed and not passed to the caller.
     */
    public void salvarMaterial(String idChamado,
                               String idMaterial,
                               int idAtivo,
                               String qtdMaterial,
                               String textoMaterial,
                               String observacaoMaterial) {
        try {
            SQLiteManage manager = new SQLiteManage(this);
            manager.open();
            manager.salvarMaterialChamado(idChamado,
                    idMaterial,
                    idAtivo,
                    qtdMaterial,
                    textoMaterial,
                    observacaoMaterial);
            manager.close();
        } catch (Exception ex) {
            System.out.println(ex.getLocalizedMessage());
        }
    }

    /**
     * Loads the materials already saved for the call and appends column 1 of each row to the
     * displayed list.
     */
    public void listarMateriaisChamado() {
        try {
            SQLiteManage manager = new SQLiteManage(getApplicationContext());
            manager.open();
            // The empty second argument is passed through to listarMaterialChamado as given.
            List<String[]> listaMateriais = manager.listarMaterialChamado(idChamado, "");
            manager.close();
            for (int i = 0; i < listaMateriais.size(); i++) {
                // Each pass binds a new adapter over the same materiaisAdicionados, so after the
                // loop the list shows all rows; with no rows the adapter from adicionarClickBotao
                // stays bound.
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, materiaisAdicionados);
                listViewMateriaisAdicionados.setAdapter(adapter);
                materiaisAdicionados.add(listaMateriais.get(i)[1]);
                adapter.notifyDataSetChanged();
            }
            editTextObsMaterial.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handler finishes this activity, then voltar opens the previous screen.
        super.onBackPressed();

        voltar();
    }

    /**
     * Opens ChamadoInteracao with the extras this activity received, so that screen gets its call
     * context back.
     */
    private void voltar() {
        Intent intent = new Intent(ChamadoMaterial.this, ChamadoInteracao.class);
        intent.putExtra("id", getIntent().getExtras().get("id").toString());
        intent.putExtra("idChamado", idChamado);
        intent.putExtra("idInteracao", idInteracao);
        intent.putExtra("idBotao", idBotao);
        intent.putExtra("idModelo", idModelo);
        intent.putExtra("tituloBotao", titulo);
        intent.putExtra("strBotoes", strBotoes);
        // Sent as an empty string when this activity got no idAtivo.
        intent.putExtra("idAtivo", idAtivo);
        intent.putExtra("idContrato", idContrato);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK, for any request code, shows the scanning error toast.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "error in  scanning", Toast.LENGTH_SHORT).show();
        }

    }

}
