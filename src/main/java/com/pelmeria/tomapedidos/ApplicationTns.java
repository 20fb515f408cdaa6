/*
 * Keeps process-wide session state for the app: a static reference to the Application object,
 * connection and user strings, license and permission flags, and cached JSONArrays of filter data.
 * Each value has a plain getter and setter pair. Other code reaches the state through
 * getInstance() or by casting the application context, as Tercero3Fragment does. Values live only
 * in these fields, so each starts as null or false and changes only when some caller sets it. Only
 * getInstance is synchronized; the getters and setters have no locking.
 */
package com.pelmeria.tomapedidos;

import android.app.Application;

import org.json.JSONArray;

import util.ConnectivityReceiver;

public class ApplicationTns extends Application {

    /**
     * Set in onCreate, so it stays null until the framework has created the Application object.
     */
    private static ApplicationTns mInstance;
    // array para guardar identificaciones/codigo de cada elemento de los filtros
    private JSONArray jsonArrayZona, jsonArrayCiudad, jsonArrayVendedor, jsonArrayPrefijos, jsonArrayConceptos, jsonArrayArticulos;
    /**
     * Both start false and change only through their setters; nothing here ties them to whether
     * the JSON arrays are null.
     */
    private boolean filtrosCargados, filtrosRecaudosCargados;
    /**
     * All start null until a setter runs, so readers must handle null.
     */
    private String GlbFullUrl, GlbIp, GlbUsuario, GlbDescripUsuario, GlbLicencia, GlbEmpresaId, GlbPasswordConfig, GlbClientName, GlbVersionPortal, GlbCodCliente, GlbNombreImpresora;
    /**
     * Java gives these their default of false until set.
     */
    private boolean GlbDemo, GlbApartado, GlbIgnorarSaldoCartera, GlbBloquearReciboCaja, GlbUserAdmin, GlbUserSuper, GlbBloquearFacturacion,
            GlbImpObservFact, GlbOcultarVencimientoPedido, GlbAsentarSinCupo, GlbRedespacho, GlbCrearTerceros, GlbCalcIntDiario;

    @Override
    public void onCreate() {
        // The superclass runs first; mInstance is published only after Application setup has
        // completed.
        super.onCreate();
        // From here on getInstance() returns this object for the whole process.
        mInstance = this;
    }

    /**
     * The lock covers only this read of the reference, not the fields reached through the returned
     * object.
     */
    public static synchronized ApplicationTns getInstance() {
        return mInstance;
    }

    // Depende del contexto la actividad en la que esta ocurriendo
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Writes a static field on ConnectivityReceiver, so only one listener is held at a time
        // and each call replaces the previous one.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Reads the GlbFullUrl field; the "Cloud" in the accessor name does not match the field name.
     */
    public final String getGlbFullUrlCloud() {
        return GlbFullUrl;
    }

    public final void setGlbFullUrlCloud(String glbFullUrlCloud) {
        this.GlbFullUrl = glbFullUrlCloud;
    }

    public final String getGlbUsuario() {
        return GlbUsuario;
    }

    public final void setGlbUsuario(String glbUsuario) {
        this.GlbUsuario = glbUsuario;
    }

    public final String getGlbDescripUsuario() {
        return GlbDescripUsuario;
    }

    public final void setGlbDescripUsuario(String glbDescripUsuario) {
        this.GlbDescripUsuario = glbDescripUsuario;
    }

    public final boolean getGlbDemo() {
        return GlbDemo;
    }

    public final void setGlbDemo(boolean glbDemo) {
        this.GlbDemo = glbDemo;
    }

    public final String getGlbIp() {
        return GlbIp;
    }

    public final void setGlbIp(String glbIp) {
        this.GlbIp = glbIp;
    }

    public final String getGlbClientName() {
        return GlbClientName;
    }

    public final void setGlbClientName(String glbClientName) {
        this.GlbClientName = glbClientName;
    }

    public final String getGlbVersionPortal() {
        return GlbVersionPortal;
    }

    public final void setGlbVersionPortal(String glbVersionPortal) {
        this.GlbVersionPortal = glbVersionPortal;
    }

    public final String getGlbLicencia() {
        return GlbLicencia;
    }

    public final void setGlbLicencia(String glbLicencia) {
        this.GlbLicencia = glbLicencia;
    }

    public final String getGlbEmpresaId() {
        return GlbEmpresaId;
    }

    public final void setGlbEmpresaId(String glbEmpresaId) {
        this.GlbEmpresaId = glbEmpresaId;
    }

    public final String getGlbPasswordConfig() {
        return GlbPasswordConfig;
    }

    public final void setGlbPasswordConfig(String glbPasswordConfig) {
        this.GlbPasswordConfig = glbPasswordConfig;
    }

    public final boolean getGlbImpObservFact() {
        return GlbImpObservFact;
    }

    public final void setGlbImpObservFact(boolean glbImpObservFact) {
        this.GlbImpObservFact = glbImpObservFact;
    }

    /**
     * Reads the GlbCodCliente field; the accessor uses the longer "Codigo" spelling.
     */
    public final String getGlbCodigoCliente() {
        return GlbCodCliente;
    }

    public final void setGlbCodigoCliente(String glbCodigoCliente) {
        this.GlbCodCliente = glbCodigoCliente;
    }

    public final String getGlbNombreImpresora() {
        return GlbNombreImpresora;
    }

    public final void setGlbNombreImpresora(String glbNomImpresora) {
        this.GlbNombreImpresora = glbNomImpresora;
    }

    public final boolean getGlbUserAdmin() {
        return GlbUserAdmin;
    }

    public final void setGlbUserAdmin(boolean glbUserAdmin) {
        this.GlbUserAdmin = glbUserAdmin;
    }

    public final boolean getGlbUserSuper() {
        return GlbUserSuper;
    }

    public final void setGlbUserSuper(boolean glbUserSuper) {
        this.GlbUserSuper = glbUserSuper;
    }

    public final boolean getGlbApartado() {
        return GlbApartado;
    }

    public final void setGlbApartado(boolean glbApartado) {
        this.GlbApartado = glbApartado;
    }

    public final boolean getGlbIgnorarSaldoCartera() {
        return GlbIgnorarSaldoCartera;
    }

    public final void setGlbIgnorarSaldoCartera(boolean glbIgnorarSaldoCartera) {
        this.GlbIgnorarSaldoCartera = glbIgnorarSaldoCartera;
    }

    public final boolean getGlbBloquearReciboCaja() {
        return GlbBloquearReciboCaja;
    }

    public final void setGlbBloquearReciboCaja(boolean glbBloquearReciboCaja) {
        this.GlbBloquearReciboCaja = glbBloquearReciboCaja;
    }

    public final boolean getGlbBloquearFacturacion() {
        return GlbBloquearFacturacion;
    }

    public final void setGlbBloquearFacturacion(boolean glbBloquearFacturacion) {
        this.GlbBloquearFacturacion = glbBloquearFacturacion;
    }

    public final boolean getGlbOcultarVencimientoPedido() {
        return GlbOcultarVencimientoPedido;
    }

    public final void setGlbOcultarVencimientoPedido(boolean glbOcultarVencimientoPedido) {
        this.GlbOcultarVencimientoPedido = glbOcultarVencimientoPedido;
    }

    public final boolean getGlbAsentarSinCupo() {
        return GlbAsentarSinCupo;
    }

    public final void setGlbAsentarSinCupo(boolean glbAsentarSinCupo) {
        this.GlbAsentarSinCupo = glbAsentarSinCupo;
    }

    public final boolean getGlbRedespacho() {
        return GlbRedespacho;
    }

    public final void setGlbRedespacho(boolean glbRedespacho) {
        this.GlbRedespacho = glbRedespacho;
    }

    public final boolean getGlbCrearTerceros() {
        return GlbCrearTerceros;
    }

    public final void setGlbCrearTerceros(boolean glbCrearTerceros) {
        this.GlbCrearTerceros = glbCrearTerceros;
    }

    public final boolean getGlbCalcIntDiario() {
        return GlbCalcIntDiario;
    }

    public final void setGlbCalcIntDiario(boolean glbCalcIntDiario) {
        this.GlbCalcIntDiario = glbCalcIntDiario;
    }

    /**
     * Returns the stored array reference itself, so a caller that changes the array changes the
     * shared state seen by every other caller.
     */
    public final JSONArray getJsonArrayZona() {
        return jsonArrayZona;
    }

    public final void setJsonArrayZona(JSONArray jsonArrayZona) {
        this.jsonArrayZona = jsonArrayZona;
    }

    public final JSONArray getJsonArrayCiudad() {
        return jsonArrayCiudad;
    }

    public final void setJsonArrayCiudad(JSONArray jsonArrayCiudad) {
        this.jsonArrayCiudad = jsonArrayCiudad;
    }

    public final JSONArray getJsonArrayVendedor() {
        return jsonArrayVendedor;
    }

    public final void setJsonArrayVendedor(JSONArray jsonArrayVendedor) {
        this.jsonArrayVendedor = jsonArrayVendedor;
    }

    public final JSONArray getJsonArrayPrefijos() {
        return jsonArrayPrefijos;
    }

    public final void setJsonArrayPrefijos(JSONArray jsonArrayPrefijos) {
        this.jsonArrayPrefijos = jsonArrayPrefijos;
    }

    /**
     * The singular accessor is backed by the plural field jsonArrayConceptos.
     */
    public final JSONArray getJsonArrayConcepto() {
        return jsonArrayConceptos;
    }

    public final void setJsonArrayConcepto(JSONArray jsonArrayConcepto) {
        this.jsonArrayConceptos = jsonArrayConcepto;
    }

    public final boolean getFiltrosCargados() {
        return filtrosCargados;
    }

    public final void setFiltrosCargados(boolean filtrosCargados) {
        this.filtrosCargados = filtrosCargados;
    }

    public final boolean getFiltrosRecaudosCargados() {
        return filtrosRecaudosCargados;
    }

    public final void setFiltrosRecaudosCargados(boolean filtrosRecaudosCargados) {
        this.filtrosRecaudosCargados = filtrosRecaudosCargados;
    }

    public final JSONArray getJsonArrayArticulos() {
        return jsonArrayArticulos;
    }

    /**
     * The setter stores the given reference as is; passing null clears the cache, and later
     * getters then return null.
     */
    public final void setJsonArrayArticulos(JSONArray jsonArrayArticulos) {
        this.jsonArrayArticulos = jsonArrayArticulos;
    }

}
