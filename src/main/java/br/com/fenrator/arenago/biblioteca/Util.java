/*
 * Static helpers for an Android app that read the current time, reformat date and time strings,
 * validate and print CPF numbers, encrypt strings to hex with AES, and check or request runtime
 * permissions. The time readers take network-synchronised time from TrueTime or Kronos and fall
 * back to the device clock on any failure. They share the "sessao" SharedPreferences with
 * iniciarTrueTime, using it to remember the last UTC offset and the last TrueTime start. The
 * permission helpers store their results in the public static flags so other code can read the
 * last check without repeating it.
 */
package br.com.fenrator.arenago.biblioteca;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.servico.EnviarLog;
import br.com.fenrator.arenago.therad.InitTrueTime;

import com.instacart.library.truetime.TrueTimeRx;
import com.lyft.kronos.AndroidClockFactory;
import com.lyft.kronos.KronosClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.InputMismatchException;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    /**
     * Request code passed to requestPermissions for the whole permission batch, so the activity's
     * result callback receives 1.
     */
    private static int MY_PERMISSIONS_READ_PHONE_STATE = 1;
    /**
     * Results of the last verificarPermissoes call; they hold these defaults until it first runs
     * and are overwritten on every call.
     */
    public static Boolean accessFineLocation = false;
    public static Boolean accessCoarseLocation= false;
    public static Boolean accessBackgroundLocation= false;
    public static Boolean readPhoneState= false;
    public static Boolean camera= false;
    public static Boolean writeExternalStorage= false;
    /**
     * Starts true, unlike the other flags, so before the first check the app counts as exempt from
     * battery optimization.
     */
    public static Boolean ignoringBatteryOptimizations= true;

    /**
     * Returns the current minute as yyyyMMddHHmm, taken from TrueTime once it is initialised and
     * from the device clock before that.
     */
    public static String getDataAtualFormatada(Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone tz = new GregorianCalendar().getTimeZone();
        int tzOffset = tz.getRawOffset();
        String agora = "";
        // Whole hours of the raw offset, ignoring daylight saving and truncated toward zero:
        // -10800000 ms gives "-3", and a 5.5 h offset gives "5".
        String GMT = "" + TimeUnit.HOURS.convert(tzOffset, TimeUnit.MILLISECONDS);

        SharedPreferences sharedPref= context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String ultimoGMT=sharedPref.getString("ultimoGMT","");
        String ultimaData=sharedPref.getString("ultimaData","");

        try {
            Date currentDate= new Date();
            if(TrueTimeRx.isInitialized()){
                currentDate=TrueTimeRx.now();
            }
            else{
                // Asks for a TrueTime start, which iniciarTrueTime skips unless more than 2
                // minutes have passed since the last one, so repeated calls do not flood it.
                iniciarTrueTime(context,2);
                Log.i("mmm ","getDataAtualFormatada.iniciarTrueTime");
            }
            Log.i("mmm ",df.format(currentDate)+GMT+tz.getDisplayName());

            agora = df.format(currentDate);

            // The offset is known and differs from the stored one, so the old and new minute and
            // offset are written to SQLite before the preferences are moved to the new values.
            if(!ultimoGMT.equals("") && !ultimoGMT.equals(GMT)){
                SQLiteManage sqLiteManage=new SQLiteManage(context);
                sqLiteManage.open();

                sqLiteManage.salvarAlteracaoData(ultimaData,ultimoGMT,agora,GMT);


                editor.putString("ultimaData",agora);
                editor.putString("ultimoGMT",GMT);
                editor.commit();
                sqLiteManage.close();

            } else if (ultimoGMT.equals("")) {
                // First call: remember the offset, so a later change can be recorded.
                editor.putString("ultimaData",agora);
                editor.putString("ultimoGMT",GMT);
                editor.commit();
            }

            return agora;
        } catch (Exception e) {

            try{
                Date currentDate= new Date();
                // On any failure the error is sent on a background thread and the device clock is
                // used, so callers always get a formatted string.
                new Thread(new EnviarLog(context,"ERRO:Util.getDataAtualFormatada: "+e.getLocalizedMessage(),agora,df.format(currentDate))).start();
                return df.format(currentDate);
            }catch (Exception ex){
            }

            Date currentDate= new Date();
            return df.format(currentDate);

        }

    }
    /**
     * Starts InitTrueTime on a new thread the first time, or when more than minutos minutes have
     * passed since the last start, and stores the start minute in "ultimoInitTrueTime".
     */
    public static void iniciarTrueTime(Context context,int minutos){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try{
            SharedPreferences sharedPref= context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            String ultimoInitTrueTime=sharedPref.getString("ultimoInitTrueTime","");
            if(ultimoInitTrueTime.equals("")){
                new Thread(new InitTrueTime(context)).start();
                editor.putString("ultimoInitTrueTime",df.format(new Date()));
                editor.commit();
            }
            else{
                // The stamp has minute precision; with minutos = 2, a stamp of 12:00 allows a
                // restart at 12:03 (difference 3) but not at 12:02 (difference 2).
                Date data=new SimpleDateFormat("yyyyMMddHHmm").parse(ultimoInitTrueTime);

                if(diferençaEmMinutos(data,new Date())>minutos){
                    Log.i("mmm ","Util.iniciarTrueTime");
                    new Thread(new InitTrueTime(context)).start();
                    editor.putString("ultimoInitTrueTime",df.format(new Date()));
                    editor.commit();
                    new Thread(new EnviarLog(context,"Util.iniciarTrueTime","Data do celular:"+df2.format(new Date()),df.format(new Date()))).start();
                }
            }

        }catch (Exception e){
            // Parse or preference errors are only logged, so the caller's time read keeps going on
            // the device clock.
            new Thread(new EnviarLog(context,"ERRO:Util.iniciarTrueTime: "+e.getLocalizedMessage(),df.format(new Date()),df.format(new Date()))).start();
        }
    }

    /**
     * Like getDataAtualFormatada but uses the Kronos clock and only records an offset change once
     * a previous offset is stored; it never sets the first value itself.
     */
    public static String getDataAtualFormatadakronos(Context context){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");

        TimeZone tz = new GregorianCalendar().getTimeZone();
        int tzOffset = tz.getRawOffset();
        String agora = "";
        String GMT = "" + TimeUnit.HOURS.convert(tzOffset, TimeUnit.MILLISECONDS);

        SharedPreferences sharedPref= context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String ultimoGMT=sharedPref.getString("ultimoGMT","");
        String ultimaData=sharedPref.getString("ultimaData","");
        String idUsuario=sharedPref.getString("idUsuario","");
        String chave=sharedPref.getString("chave","");
        String latitude=sharedPref.getString("latitude","");
        String longitude=sharedPref.getString("longitude","");
        try{
            // A Kronos clock is created on every call; the time it reports falls back to the
            // device clock if it has not synced.
            KronosClock ntpClock = AndroidClockFactory.createKronosClock(context);
            long currentTimeMs = ntpClock.getCurrentTimeMs();
            Log.i("mmm ",df.format(currentTimeMs)+GMT+tz.getDisplayName());
            agora=df.format(currentTimeMs);
            try{
                if(!ultimoGMT.equals("") && !ultimoGMT.equals(GMT)){
                    SQLiteManage sqLiteManage=new SQLiteManage(context);
                    sqLiteManage.open();
                    sqLiteManage.salvarAlteracaoData(ultimaData,ultimoGMT,agora,GMT);


                    editor.putString("ultimaData",agora);
                    editor.putString("ultimoGMT",GMT);
                    editor.commit();
                    sqLiteManage.close();
                }
                return agora;
            }catch (Exception ex){

            }

        }catch (Exception e){
            // When the Kronos read fails, the error is sent in the background and the device time
            // is returned.
            try{
                Date currentDate= new Date();
                new Thread(new EnviarLog(context,"ERRO:Util.getDataAtualFormatada",agora,df.format(currentDate))).start();
                return df.format(currentDate);
            }catch (Exception ex){
            }
            Date currentDate= new Date();
            return df.format(currentDate);
        }
        try{
            Date currentDate= new Date();
            new Thread(new EnviarLog(context,"ERRO:Util.getDataAtualFormatada",agora,df.format(currentDate))).start();
            return df.format(currentDate);
        }catch (Exception ex){
        }

        Date currentDate= new Date();
        return df.format(currentDate);
    }

    /**
     * Same as getDataAtualFormatadakronos but also sends a log entry on every successful read,
     * carrying the Kronos minute and the device minute.
     */
    public static String getDataAtualFormatada2(Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone tz = new GregorianCalendar().getTimeZone();
        int tzOffset = tz.getRawOffset();
        String agora = "";
        String GMT = "" + TimeUnit.HOURS.convert(tzOffset, TimeUnit.MILLISECONDS);

        SharedPreferences sharedPref= context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String ultimoGMT=sharedPref.getString("ultimoGMT","");
        String ultimaData=sharedPref.getString("ultimaData","");
        String idUsuario=sharedPref.getString("idUsuario","");
        String chave=sharedPref.getString("chave","");
        String latitude=sharedPref.getString("latitude","");
        String longitude=sharedPref.getString("longitude","");
        try{
            KronosClock ntpClock = AndroidClockFactory.createKronosClock(context);
            long currentTimeMs = ntpClock.getCurrentTimeMs();
            Log.i("mmm ",df.format(currentTimeMs)+GMT+tz.getDisplayName());
            agora=df.format(currentTimeMs);
            try{
                Date currentDate= new Date();
                // The log thread runs before the offset check, so a read is logged even when the
                // SQLite write later fails.
                new Thread(new EnviarLog(context,"Util.getDataAtualFormatada",agora,df.format(currentDate))).start();

                if(!ultimoGMT.equals("") && !ultimoGMT.equals(GMT)){
                    SQLiteManage sqLiteManage=new SQLiteManage(context);
                    sqLiteManage.open();
                    sqLiteManage.salvarAlteracaoData(ultimaData,ultimoGMT,agora,GMT);


                    editor.putString("ultimaData",agora);
                    editor.putString("ultimoGMT",GMT);
                    editor.commit();
                    sqLiteManage.close();
                }
                return agora;
            }catch (Exception ex){

            }

        }catch (Exception e){
            try{
                Date currentDate= new Date();
                new Thread(new EnviarLog(context,"ERRO:Util.getDataAtualFormatada",agora,df.format(currentDate))).start();
                return df.format(currentDate);
            }catch (Exception ex){
            }
            Date currentDate= new Date();
            return df.format(currentDate);
        }
        try{
            Date currentDate= new Date();
            new Thread(new EnviarLog(context,"ERRO:Util.getDataAtualFormatada",agora,df.format(currentDate))).start();
            return df.format(currentDate);
        }catch (Exception ex){
        }

        Date currentDate= new Date();
        return df.format(currentDate);
    }
    /**
     * Returns Kronos time as a Date, or the device time taken at entry if creating or reading the
     * clock throws.
     */
    public static Date getDataAtual(Context context) {
        // retorna a data atual
        Date currentDate = new Date();
        try {
            KronosClock ntpClock= AndroidClockFactory.createKronosClock(context);
            currentDate= new Date(ntpClock.getCurrentTimeMs());
            return currentDate;
        } catch (Exception e) {
            return currentDate;
        }

    }
    /**
     * Turns yyyyMMddHHmm into dd/MM/yyyy HH:mm; null or unparsable input gives "".
     */
    public static String getDataFormatada(String data) {
        // retorna a data formatadada, no formato dd/MM/yyyy HH:mm
        if (data != null) {
            try {
                SimpleDateFormat formatador = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                SimpleDateFormat pbanco = new SimpleDateFormat("yyyyMMddHHmm");
                // The parser is lenient and stops at the first twelve matched digits, so
                // out-of-range fields roll over instead of failing.
                Date dt = pbanco.parse(data);
                return formatador.format(dt);
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Each of the len characters comes from 36 symbols and the result is lowercased, so it holds
     * only 0-9 and a-z; len 0 gives "".
     */
    public static String randomString(int len) {
        // cria um radom string
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(len);
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        for (int i = 0; i < len; i++) {
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        }

        return sb.toString().toLowerCase();
    }

    /**
     * Turns dd/MM/yyyy into yyyyMMdd, returning "" for null or unparsable input.
     */
    public static String getDataFormatadayyyyMMdd(String data) {
        // retorna a data formatadada, no formato yyyyMMdd
        if (data != null) {
            try {
                SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat pbanco = new SimpleDateFormat("dd/MM/yyyy");
                Date dt = pbanco.parse(data);
                return formatador.format(dt);
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Keeps only the time from a yyyyMMddHHmm string: input ending in 1430 gives "14:30".
     */
    public static String getHoraFormatada(String data) {
        // retorna a hora formatadada, no formato HH:mm
        if (data != null) {
            try {
                SimpleDateFormat formatador = new SimpleDateFormat("HH:mm");
                SimpleDateFormat pbanco = new SimpleDateFormat("yyyyMMddHHmm");
                Date dt = pbanco.parse(data);
                return formatador.format(dt);
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Validates an 11-character CPF by its two check digits; a null argument throws before any
     * check.
     */
    public static boolean isCPF(String CPF) {
        // Strings of one repeated digit pass the check-digit arithmetic, so they are rejected
        // first, along with any length other than 11.
        if (CPF.equals("00000000000") || CPF.equals("11111111111") ||
                CPF.equals("22222222222") || CPF.equals("33333333333") ||
                CPF.equals("44444444444") || CPF.equals("55555555555") ||
                CPF.equals("66666666666") || CPF.equals("77777777777") ||
                CPF.equals("88888888888") || CPF.equals("99999999999") ||
                (CPF.length() != 11)) {
            return (false);

        }
        char dig10, dig11;
        int sm, i, r, num, peso;

        // "try" – protege o código para eventuais erros de conversao de tipo (int)
        try {

            // Calculo do 1o. Digito Verificador
            sm = 0;
            peso = 10;
            for (i = 0; i < 9; i++) {

                // Subtracting 48 turns the characters '0' to '9' into 0 to 9.
                num = CPF.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;

            }
            // For 11144477735 the weighted sum is 162 and 162 % 11 = 8, so r = 3 and the first
            // check digit is '3'.
            r = 11 - (sm % 11);
            // r is 10 or 11 when the remainder is 1 or 0, and both map to digit '0'.
            if ((r == 10) || (r == 11)) {

                dig10 = '0';

            } else {

                dig10 = (char) (r + 48);
            }

            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 11;
            for (i = 0; i < 10; i++) {

                num = CPF.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;

            }
            // For the same CPF the second sum, which includes the first check digit, is 204,
            // giving remainder 6 and r = 5, so the digit is '5' and 11144477735 passes.
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig11 = '0';

            } else {

                dig11 = (char) (r + 48);
            }

            // Verifica se os digitos calculados conferem com os digitos
            // informados
            if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10))) {

                return (true);
            } else {

                return (false);
            }

        } catch (InputMismatchException erro) {

            return (false);
        }


    }

    /**
     * Adds dots and a dash: 11144477735 becomes 111.444.777-35; a string shorter than 11
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String imprimeCPF(String CPF) {
        return (CPF.substring(0, 3) + "." + CPF.substring(3, 6) + "."
                + CPF.substring(6, 9) + "-" + CPF.substring(9, 11));
    }

    /**
     * Reads the stream to the end in 8192-byte chunks and decodes the bytes with the platform
     * default charset; the stream is not closed here.
     */
    public String retornoURL(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            do {
                int result = inputStream.read(buffer);
                if (result != -1) {
                    byteArrayBuffer.write(buffer, 0, result);
                }
                // read returns -1 only at end of stream, so the loop runs until then; a zero-byte
                // read just repeats.
                bytesRead = result;

            } while (bytesRead != -1);
            byte[] responseData = byteArrayBuffer.toByteArray();
            String requestPOSTResult = new String(responseData);

            return requestPOSTResult;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * "14:30" gives 14 * 60 + 30 = 870; a string without ':' or with non-numeric parts throws.
     */
    public static int horaParaMinutos(String hora) {
        String[] split = hora.split(":");
        return Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
    }

    /**
     * The key is the fixed prefix plus chaveBase as bytes, and AES accepts only 16, 24 or 32 of
     * them, so any other length makes init throw.
     */
    public static String codificar(String data, String chaveBase) throws Exception {
        String chave = "!-@aB" + chaveBase;
        // The text is padded with NUL characters to a multiple of 16 before encryption, and the
        // cipher bytes are returned as lowercase hex.
        byte[] rawU = nullPadString(data).getBytes();
        byte[] rawK = chave.getBytes();
        SecretKeySpec chaveAES = new SecretKeySpec(rawK, "AES");
        Cipher cifra = Cipher.getInstance("AES");
        cifra.init(Cipher.ENCRYPT_MODE, chaveAES);
        byte[] enc = cifra.doFinal(rawU);

        return fromHex(enc);

    }

    /**
     * Reverses codificar when given the same chaveBase; the result still ends in the NUL
     * characters added by nullPadString.
     */
    public static String decodificar(String data, String chaveBase) throws Exception {
        String chave = "!-@aB" + chaveBase;
        byte[] rawK = chave.getBytes();
        SecretKeySpec chaveAES = new SecretKeySpec(rawK, "AES");
        Cipher cifra = Cipher.getInstance("AES");
        cifra.init(Cipher.DECRYPT_MODE, chaveAES);
        // toHex turns the hex text back into cipher bytes; text not produced by codificar with
        // this key makes doFinal throw.
        byte[] dec = cifra.doFinal(toHex(data));
        return new String(dec);

    }

    private static String nullPadString(String in) {
        StringBuffer out = new StringBuffer(in);
        // A length of 20 leaves remainder 4, so 12 NULs are added to reach 32; lengths already a
        // multiple of 16, including 0, are left unchanged.
        int i = out.length() % 16;
        if (i != 0) {
            for (int j = 0; j < (16 - i); j++) {
                out.append('\0');
            }
        }
        return out.toString();
    }

    private static String fromHex(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
            // 0x0A becomes "10a" and then "0a".
            buff.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16)
                    .substring(1));
        }
        return buff.toString();
    }

    /**
     * Reads two hex digits per byte, high digit first; the input must have even length, or the
     * last pair reads past the end and throws.
     */
    private static byte[] toHex(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Refreshes every static permission flag and returns true only when all of them, including the
     * battery optimization exemption, are true.
     */
    public static boolean verificarPermissoes(Activity activity,boolean solicitar, Context context){

        String name = context.getPackageName();
        camera = PackageManager.PERMISSION_GRANTED == ActivityCompat. checkSelfPermission(context, Manifest.permission.CAMERA);
        writeExternalStorage = PackageManager.PERMISSION_GRANTED == ActivityCompat. checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        accessFineLocation = PackageManager.PERMISSION_GRANTED == ActivityCompat. checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        accessCoarseLocation = PackageManager.PERMISSION_GRANTED == ActivityCompat. checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Background location is a separate permission only from Android Q on, so older versions
        // count it as granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            accessBackgroundLocation = PackageManager.PERMISSION_GRANTED == ActivityCompat. checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        else{
            accessBackgroundLocation=true;
        }
        readPhoneState = PackageManager.PERMISSION_GRANTED == ActivityCompat. checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(name);

        Boolean todasPermissoes=false;
        if(accessFineLocation && accessCoarseLocation && accessBackgroundLocation && readPhoneState && camera && writeExternalStorage && ignoringBatteryOptimizations){
            todasPermissoes=true;
        }
        // Asks for permissions only when solicitar is true, something is missing and an activity
        // is given; otherwise the call just reports the state.
        if(solicitar) {
            if (!todasPermissoes && (activity != null)) {
                solicitarPermissoes(activity);
            }
        }
        return todasPermissoes;




    }
    /**
     * Requests all six permissions in one dialog whose result returns to the activity under code
     * 1, and at the same time opens the system screen asking to exempt the app from battery
     * optimization.
     */
    public static void solicitarPermissoes(Activity activity){
        String name = activity.getPackageName();
        activity.requestPermissions(new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION  ,Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_READ_PHONE_STATE);
        Intent intent = new Intent();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);


        // The exemption screen opens only when the package is not yet exempt, so granted apps do
        // not see it again.
        if(!pm.isIgnoringBatteryOptimizations(name))
        {
            intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + name));
            activity.startActivity(intent);
        }

    }

    /**
     * Gives data2 minus data1 in whole minutes, cut toward zero, so 150000 ms gives 2, and a data1
     * later than data2 gives a negative value.
     */
    public static long diferençaEmMinutos(Date data1, Date data2){
        GregorianCalendar dtMaisRecente=new GregorianCalendar();
        dtMaisRecente.setTime(data2);

        GregorianCalendar dtMenosRecente= new GregorianCalendar();
        dtMenosRecente.setTime(data1);
        long milissegundos=dtMaisRecente.getTimeInMillis()-dtMenosRecente.getTimeInMillis();
        return milissegundos/(60 * 1000);
    }
    /**
     * Turns values such as 12.0 into 12 by removing ".0" before parsing; null, text that still has
     * a decimal, or a value out of long range returns null.
     */
    public static final Long parseL(Object p) {
        try {
            return Long.parseLong(p.toString().replace(".0",""));
        }
        catch (Exception e) {
            return null;
        }
    }
    /**
     * Same as parseL but for int, so values beyond int range also return null.
     */
    public static final Integer parseI(Object p) {
        try {
            return Integer.parseInt(p.toString().replace(".0",""));
        }
        catch (Exception e) {
            return null;
        }
    }

}
