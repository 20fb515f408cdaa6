/*
 * Opens a Bluetooth RFCOMM serial link to a receipt printer, writes raw command bytes to it and
 * can collect a framed reply on a background task. OpenBTPrinter checks the adapter, address and
 * device name, connects, and stores the socket and streams in static fields. SendCmd, SendFileCmd,
 * SendCmd_Archivos and CheckFprinter all write through bluetoothWriteAndRead, which needs those
 * streams to exist first. getAnswer starts BluetoothReceive and polls the shared volatile flags
 * until a reply is complete or the timeout passes. The receiver and the poller coordinate through
 * tempBuffer, _auxBytesRecibidos, _dataBuffer, _dataReady, timeExpired and bluetoothReceiveStatus.
 */
package com.solveVel.tftnsESCPOS;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class TftnsESCPOS implements Parcelable {

    /**
     * The adapter, device, socket and streams are static, so every instance shares the one open
     * connection.
     */
    private static BluetoothAdapter bluetoothAdapter = null;
    private static InputStream mmInputStream = null;
    private static OutputStream mmOutputStream = null;
    private static BluetoothDevice mDevice = null;
    private static BluetoothSocket mmSocket= null;
    /**
     * Well-known Serial Port Profile UUID, which RFCOMM printers expose for a plain byte-stream
     * link.
     */
    private static UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private String _mensaje;
    private ArrayList<String> dataLectorFisc = new ArrayList<String>();
    /**
     * The retry interval is in milliseconds (50 to 10000). The receive timeout is in seconds,
     * because getAnswer multiplies it by 1000.
     */
    static final int SEND_CMD_DEFAULT_RETRY_INTERVAL = 500;
    static final int SEND_CMD_DEFAULT_RETRY_ATTEMPTS = 3;
    static final int BLUETOOTH_RECEIVE_DEFAULT_TIMEOUT = 8;
    static final int MAX_RETRY_ATTEMPS = 5;
    static final int MIN_RETRY_INTERVAL = 50;
    static final int MAX_RETRY_INTERVAL = 10000;
    private String _deviceMac;
    /**
     * Receive accumulator: BluetoothReceive writes at offset _auxBytesRecibidos and treats 1000
     * bytes as a full, finished reply.
     */
    private byte[] tempBuffer = new byte[1000];
    /**
     * Returned as bResp when getAnswer times out, so bResp is never left pointing at partial data.
     */
    private byte[] _emptyBuffer = new byte[20];

    private char STX = 2;
    private char ETX = 3;
    private char EOT = 4;
    private char ENQ = 5;
    private char ACK = 6;
    private char NAK = 0x15;
    private char LRC = 0x20;
    private char ETB = 0x17;

    private byte[] bResp;
    private int _SendCmdRetryInterval;
    private int _SendCmdRetryAttempts;
    private int _BluetoothReceiveTimeout;
    /**
     * _bytesRecibidos is the length of the last completed reply; _auxBytesRecibidos is the write
     * position while a reply is still arriving.
     */
    private int _bytesRecibidos;
    private int _auxBytesRecibidos;
    private byte[] _dataBuffer;
    /**
     * Volatile because the background receiver writes these flags while getAnswer polls them on
     * another thread.
     */
    private volatile boolean _dataReady;
    private volatile boolean timeExpired;

    BluetoothReceiveStatus bluetoothReceiveStatus;

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; OpenBTPrinter then refuses to
     * connect.
     */
    public TftnsESCPOS() {
        for (int i = 0; i < 1000; i++){
            tempBuffer[i] = 0x00;
        }
        this._SendCmdRetryInterval = SEND_CMD_DEFAULT_RETRY_INTERVAL;
        this._SendCmdRetryAttempts = SEND_CMD_DEFAULT_RETRY_ATTEMPTS;
        this._BluetoothReceiveTimeout = BLUETOOTH_RECEIVE_DEFAULT_TIMEOUT;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Reads nothing from the parcel, so a recreated object keeps zero retry and timeout settings
     * instead of the defaults.
     */
    private TftnsESCPOS(Parcel in) {
    }

    /**
     * Parceling transfers no state; the connection survives only through the static fields.
     */
    public static final Parcelable.Creator<TftnsESCPOS> CREATOR = new Parcelable.Creator<TftnsESCPOS>() {
        @Override
        public TftnsESCPOS createFromParcel(Parcel source) {
            return new TftnsESCPOS(source);
        }
        @Override
        public TftnsESCPOS[] newArray(int size) {
            return new TftnsESCPOS[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Delegates with the device's MAC address, so both overloads share the same checks.
     */
    public boolean OpenBTPrinter (BluetoothDevice iDevice)
    {
        return OpenBTPrinter(iDevice.getAddress());
    }

    // Funcion que se utiliza principalmente para abrir la conexion con la impresora Fiscal a traves del BlueTooth
    // Se necesita la direccion MAC del BlueToothDevice
    public boolean OpenBTPrinter (String iMacAdress)
    {
        // The checks run in order: adapter present, adapter enabled, address well formed. Each
        // failure is logged and returns false before any socket is touched.
        Log.d("TftnsESCPOS", String.format("Execute: OpenBTPrinter(%1$s)",iMacAdress));

        if (bluetoothAdapter == null) {
            Log.d("TftnsESCPOS", "OpenBTPrinter: No Bluetooth Adapter");
            return false;
        }else if(!bluetoothAdapter.isEnabled()) {
            Log.d("TftnsESCPOS", "OpenBTPrinter: Bluetooth Disabled");
            return false;
        }else if(!BluetoothAdapter.checkBluetoothAddress(iMacAdress.toUpperCase(Locale.US))) {
            Log.d("TftnsESCPOS", "OpenBTPrinter: No Valid Bluetooth Address");
            return false;
        } else {
            // The address is upper-cased with Locale.US because checkBluetoothAddress accepts only
            // upper-case hex digits.
            mDevice = bluetoothAdapter.getRemoteDevice(iMacAdress.toUpperCase(Locale.US));

            if (mDevice.equals(null) ) {
                Log.d("TftnsESCPOS", "OpenBTPrinter: Bluetooth Device not found");
                return false;
            } else {
                try {

                    // Only devices whose name matches the allow list get a socket. The streams and
                    // socket are static, so an open replaces those of every instance, closing the
                    // earlier socket first.
                    if (checkDeviceName(mDevice.getName())){
                        if (mmSocket != null)
                            mmSocket.close();
                        mmSocket = mDevice.createRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                        // Discovery is cancelled before connect because an ongoing scan slows or
                        // disturbs RFCOMM connections. connect blocks until it links or throws
                        // IOException.
                        bluetoothAdapter.cancelDiscovery();
                        mmSocket.connect();
                        mmOutputStream = mmSocket.getOutputStream();
                        mmInputStream = mmSocket.getInputStream();
                        // Stored as the caller passed it, not upper-cased.
                        _deviceMac = iMacAdress;
                        return true;
                    }else {
                        Log.d("TftnsESCPOS", "OpenBTPrinter: Device Not Allowed");
                        return false;
                    }
                } catch (IOException ioe) {
                    Log.d("TftnsESCPOS", "OpenBTPrinter: IOException, " + ioe.getMessage());
                    // A socket that failed to connect is closed rather than left open.
                    try {
                        if (mmSocket != null)
                            mmSocket.close();
                    } catch (IOException e) {
                        // nothing more to release
                    }
                    return false;
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against a fixed list; a null name matches nothing and yields
     * false.
     */
    private boolean checkDeviceName(String iDeviceName){

        ArrayList<String> lsAllowedNames = new ArrayList<String>();
        lsAllowedNames.add("Qsprinter");
        lsAllowedNames.add("MTP-II");
        lsAllowedNames.add("MTP-2");
        lsAllowedNames.add("P58C");
        lsAllowedNames.add("Printer_E70B");
        lsAllowedNames.add("BlueTooth Printer");

        boolean exit = false;

        for (String tmp : lsAllowedNames) {
            if (tmp.equals(iDeviceName))
                exit = true;
        }

        return exit;
    }

    // *************************************************************************************
    public boolean SendCmd (String iCmd)
    {
        // Returns true once the bytes are written; that does not mean the printer has answered.
        // Any exception, including one from streams that were never opened, yields false.
        boolean exit = false;

        Log.d("Execute:", "SendCmd");

        _mensaje = iCmd;
        // Each char is cast to one byte, keeping only the low 8 bits: '€' (U+20AC) goes out as
        // 0xAC.
        char[] tmpMensaje = _mensaje.toCharArray();

        try {
            bluetoothWriteAndRead(tmpMensaje, true);
        } catch (IOException ioe) {
            Log.d("SendCmd:", "IOException");
            return exit;
        } catch (Exception ex) {
            Log.d("SendCmd:", "Exception");
            return exit;
        }
        exit = true;
        Log.d("SendCmd:", iCmd);
        return exit;
    }

    /**
     * Frames the command as STX, text, ETX, LRC. The trailing space only reserves the last slot,
     * which Do_XOR then overwrites.
     */
    private int SendCmd_Archivos (String iCmd){
        Do_XOR(iCmd);

        String strCmd = STX + iCmd + ETX + " ";
        char[] tmpMensaje = strCmd.toCharArray();
        tmpMensaje[tmpMensaje.length - 1] = Do_XOR (iCmd);

        int exit = 0;

        try {
            // A negative result triggers one resend. An exception from either attempt makes the
            // method return 0.
            exit = bluetoothWriteAndRead(tmpMensaje, true);

            if(exit < 0)
                exit = bluetoothWriteAndRead (tmpMensaje, true);
        } catch (Exception ex) {
            exit = 0;
        }

        return exit;
    }

    private void ReiniciarVariables (){
        // Replaces the list rather than clearing it, so a caller still holding the old list keeps
        // its contents.
        dataLectorFisc = new ArrayList<String>();
    }

    private boolean CheckFprinter ()
    {
        // Fixed byte sequence sent as-is. Its final 0x00 is also transmitted, because the whole
        // array length is written.
        char[] tmpEnq = {0x53, 0x54, 0x41, 0x52, 0x54, 0x20, 0x41, 0x53, 0x42, 0x00};
        boolean exit = true;

        try {
            int iRta = bluetoothWriteAndRead(tmpEnq,true);
            // Results 0, -1, 4 and 5 count as the printer being present; any exception counts as
            // absent.
            if(iRta == 0 || iRta == -1 || iRta == 5 || iRta == 4)
                exit = true;
            else
                exit = false;
        }catch (Exception e) {
            exit = false;
        }
        return exit;
    }

// *******************************************************************
    // Función para leer un archivo (.prn en principio) y enviar comando por comando a la Fiscal.
    public int SendFileCmd (String sNomFile)
    {
        FileReader fr;
        BufferedReader br;
        String sLinea;
        int iRta = 0;

        try {
            fr = new FileReader(sNomFile);
            br = new BufferedReader(fr);

            while((sLinea = br.readLine()) != null){
                if (SendCmd(sLinea))
                    iRta ++;

            }
            br.close();
        } catch (FileNotFoundException e) {
            iRta = -1;
        } catch (IOException e) {
            iRta = 0;
        }
        return iRta;
    }

    private int getBluetoothReceiveTimeout(){
        return this._BluetoothReceiveTimeout;
    }

    private int getSendCmdRetryAttempts(){
        return this._SendCmdRetryAttempts;
    }

    private boolean setSendCmdRetryAttempts(int iValue){
        // Accepts 0 to 5 inclusive; 6 returns false and leaves the value unchanged.
        if((iValue >=0) && (iValue <=MAX_RETRY_ATTEMPS)){
            this._SendCmdRetryAttempts = iValue;
            return true;
        }else
            return false;
    }

    private int getSendCmdRetryInterval(){
        return this._SendCmdRetryInterval;
    }

    private boolean setSendCmdRetryInterval(int iValue){
        if((iValue >= MIN_RETRY_INTERVAL) && (iValue <= MAX_RETRY_INTERVAL)){
            this._SendCmdRetryInterval = iValue;
            return true;
        }else
            return false;

    }

    private byte[] getBluetoothInputBuffer(){
        // Reading the buffer clears the ready flag, so the same reply is not reported twice.
        _dataReady = false;
        return _dataBuffer;
    }

    private boolean getBluetoothDataReady(){
        return _dataReady;
    }

    /**
     * Returns the reply length, or -1 on timeout. With the default of 8 it polls every 10 ms and
     * gives up once more than 8000 ms have elapsed.
     */
    private int getAnswer(boolean iUseDefaultTime){
        int bytesAvailable = 0;
        BluetoothReceive btTask = new BluetoothReceive();
        timeExpired = false;

        StopWatch st = new StopWatch();
        int selectedTimeout;

        if(iUseDefaultTime){
            selectedTimeout = getBluetoothReceiveTimeout();
        }else
            selectedTimeout = this._BluetoothReceiveTimeout;

        st.start();

        // Below API 11 no receiver is started, so the loop can only end by timing out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            btTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        while (!_dataReady &&!timeExpired) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if( st.getElapsedTime() > selectedTimeout * 1000)
                timeExpired = true;

        }

        if (st.running)
            st.stop();

        if(timeExpired) {
            // Setting timeExpired also ends the receiver's loop; cancel adds a second stop signal.
            btTask.cancel(true);
            bResp = _emptyBuffer;
            bytesAvailable = -1;
        }else {
            // On success the counters are reset and the state goes back to Espera, ready for the
            // next exchange.
            bResp = _dataBuffer;
            _dataReady = false;
            bytesAvailable = _bytesRecibidos;
            _bytesRecibidos = 0;
            bluetoothReceiveStatus = BluetoothReceiveStatus.Espera;
        }
        return bytesAvailable;
    }

    // Envia comandos directamente a la impresora.
    private int bluetoothWriteAndRead (char[] iCmdSend, boolean iReceiveResponse)throws Exception, IOException{
        byte[] mmBuffer = new byte[iCmdSend.length];
        int exit = -1;

        try {

            mmOutputStream.flush();

            for (int i = 0; i < iCmdSend.length; i++)
                mmBuffer[i] = (byte) iCmdSend[i];

            _dataReady = false;
            bluetoothReceiveStatus = BluetoothReceiveStatus.Espera;

            mmOutputStream.write(mmBuffer, 0, iCmdSend.length);

            exit = 1;
        }catch (IOException e) {
            throw e;
        }catch (Exception e1) {
            throw e1;
        }

        return exit;
    }

    // Calcula el LRC (XOR de los bytes del comando, incluyendo el ETX)
    private char Do_XOR (String iCmd)
    {
        char[] arrTmp = iCmd.toCharArray();
        char lrcTmp = 0;

        for (int i = 0; i < arrTmp.length; i++)
        {
            if (! (i==0 && arrTmp[i] == STX))
            {
                // Loading the character when the running value is 0 gives the same result as XOR,
                // because 0 ^ x equals x.
                if (lrcTmp == 0)
                    lrcTmp = arrTmp[i];
                else if (arrTmp[i] == ETX   )
                {
                    break;
                }
                else
                    lrcTmp = (char) (lrcTmp ^ arrTmp[i]);
            }
        }

        lrcTmp ^= ETX;
        return lrcTmp;
    }

    /**
     * The shown code assigns only Espera, Recibiendo and Listo. The receive switch handles Espera,
     * Checksum and Listo; other values fall to default and read nothing.
     */
    public enum BluetoothReceiveStatus
    {
        Espera,
        Recibiendo,
        Checksum,
        Listo
    }

    private static byte[] String2ByteArray ( String iString)
    {
        byte[] exit = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the null result from the
            // catch does not occur in practice.
            exit = iString.getBytes("UTF-8");
        }catch (UnsupportedEncodingException ex) {

        }

        return exit;
    }

    /**
     * Polls available() so the loop never blocks on read. It ends on timeout, on cancellation,
     * once a reply is published, or on an I/O error.
     */
    private class BluetoothReceive extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {

            Thread.currentThread().setName("BluetoothReceiveThread");

            while (!timeExpired) {
                try {
                    if ( mmInputStream.available() > 0) {
                        switch (bluetoothReceiveStatus) {
                            case Espera:
                                    // Reads no more than is available and no more than the
                                    // buffer's remaining space, so the offset cannot pass 1000.
                                    int leidos = mmInputStream.read(tempBuffer, _auxBytesRecibidos,
                                            Math.min(mmInputStream.available(), tempBuffer.length - _auxBytesRecibidos));
                                    if (leidos > 0)
                                        _auxBytesRecibidos += leidos;

                                    if (_auxBytesRecibidos == 0)
                                        break;

                                    // Solucion para que el TftnsESCPOS suspenda de la Fiscal si me llega un EOT. No tiene checksum.
                                    if( tempBuffer[_auxBytesRecibidos - 1] == (byte)EOT) {

                                        if(_auxBytesRecibidos >= 3 && tempBuffer[_auxBytesRecibidos - 3] == (byte)ETX){
                                            // En este caso me quedo solo con el EOT
                                            _auxBytesRecibidos = 1;
                                            tempBuffer[0] = (byte)EOT;
                                        }

                                        bluetoothReceiveStatus = BluetoothReceiveStatus.Listo;
                                        break;
                                    }

                                    // ETX or ETB as the second-to-last byte means the last byte is
                                    // the LRC: four bytes STX,'x',ETX,LRC finish here. A full
                                    // buffer also finishes the reply.
                                    if( _auxBytesRecibidos >= 2 && ((tempBuffer[_auxBytesRecibidos-2] == (byte)ETX) || (tempBuffer[_auxBytesRecibidos-2] == (byte)ETB)) ){
                                        // Si el ETX o ETB es el penultimo byte, el ultimo es el LRC
                                        bluetoothReceiveStatus = BluetoothReceiveStatus.Listo;
                                    } else if (_auxBytesRecibidos >= tempBuffer.length) {
                                        bluetoothReceiveStatus = BluetoothReceiveStatus.Listo;
                                    } else
                                        Thread.sleep(10);

                                break;

                            // Reads one byte. STX continues the reply; ACK, NAK, ENQ or EOT
                            // completes it; any other byte discards everything received and starts
                            // over in Espera.
                            case Checksum:
                                if (_auxBytesRecibidos >= tempBuffer.length) {
                                    bluetoothReceiveStatus = BluetoothReceiveStatus.Listo;
                                    break;
                                }
                                // Si detecto el STX, inicio el proceso nuevamente
                                tempBuffer[_auxBytesRecibidos] = (byte) mmInputStream.read();

                                if (tempBuffer[_auxBytesRecibidos] == (byte) STX) {
                                    bluetoothReceiveStatus = BluetoothReceiveStatus.Recibiendo;
                                    _auxBytesRecibidos++;
                                    Thread.sleep(10);

                                    // Si obtuve alguno de estos datos, la respuesta esta completa
                                } else if (tempBuffer[_auxBytesRecibidos] == (byte) ACK
                                        || tempBuffer[_auxBytesRecibidos] == (byte) NAK
                                        || tempBuffer[_auxBytesRecibidos] == (byte) ENQ
                                        || tempBuffer[_auxBytesRecibidos] == (byte) EOT) {

                                    _auxBytesRecibidos++;
                                    bluetoothReceiveStatus = BluetoothReceiveStatus.Listo;
                                } else {
                                    _auxBytesRecibidos = 0;
                                    bluetoothReceiveStatus = BluetoothReceiveStatus.Espera;
                                }
                                break;
                            // Entered only when a round begins in Listo; it appends one more byte
                            // if there is room.
                            case Listo:
                                if (_auxBytesRecibidos < tempBuffer.length) {
                                    tempBuffer[_auxBytesRecibidos] = (byte) mmInputStream.read();
                                    _auxBytesRecibidos++;
                                }
                                bluetoothReceiveStatus = BluetoothReceiveStatus.Listo;
                                break;
                            default:
                                break;
                        }

                        // Publishes the reply: copies it out, records its length and resets the
                        // offset. _dataReady is set last, so the poller sees the length and buffer
                        // already in place.
                        if (bluetoothReceiveStatus == BluetoothReceiveStatus.Listo) {
                            _dataBuffer = new byte[_auxBytesRecibidos];
                            
                            // Below API 9 the published array keeps its zeroed contents of the
                            // right length.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                                _dataBuffer = Arrays.copyOfRange(tempBuffer, 0, _auxBytesRecibidos);

                            _bytesRecibidos = _auxBytesRecibidos;
                            _auxBytesRecibidos = 0;
                            _dataReady = true;
                        }
                    }

                    if(isCancelled() || _dataReady)
                        break;

                } catch (IOException e) {
                    break;
                } catch (InterruptedException e) {
                    break;
                }
            }
            return null;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Void... updates) {

        }

        protected void onPostExecute(Void result) {
            Log.d("Threads", "BluetoothReceive Finished");
        }
    }

    /**
     * Uses wall-clock milliseconds, so a change to the system clock shifts the measured time.
     */
    private class StopWatch {
        private long startTime = 0;
        private long stopTime = 0;
        private boolean running = false;

        public void start() {
            this.startTime = System.currentTimeMillis();
            this.running = true;
        }

        public void stop() {
            this.stopTime = System.currentTimeMillis();
            this.running = false;
        }

        // elapsed time in milliseconds
        public long getElapsedTime() {
            long elapsed;
            if (running) {
                elapsed = (System.currentTimeMillis() - startTime);
            } else {
                elapsed = (stopTime - startTime);
            }
            return elapsed;
        }
    }
}
