/*
 * App-wide string constants: a date input mask, web-service scheme, host, namespace and path
 * pieces, display titles, lowercase keys, grouping keys, and two HTML fragments. The class is
 * final and every member is static final, so callers read them as Constants.NAME. The two
 * fragments go around a caller's report table. TABLE_REPORTES_INI opens the page, adds styles and
 * defines the JavaScript Paginador, and ends just after the opening body tag. The caller then
 * writes its table with id tblDatos, and TABLE_REPORTES_FIN closes the page and starts the pager
 * over that table.
 */
package util;

public final class Constants {

    //CONSTANT VALUES
    public static final String MASK_DATE = "##/##/####";
    public static final String VERSION = "2020/12/29";
    /**
     * The scheme includes the double slash, so a bare host can be appended directly.
     */
    public static final String HTTP = "https://";
    public static final String TNS_EMAIL = "info@company.example";

    //WEB-SERVICE
    public static final String CLIENT_CONTROL_IP = "control.example";
    public static final String CLIENT_CONTROL_NAME_SPACE = "http://control.example/";
    public static final String CLIENT_CONTROL_WS = "/WebServiceClientControl.asmx";
    /**
     * Joined once at class load from scheme, host and path with no extra separator. That works
     * only because CLIENT_CONTROL_WS starts with a slash.
     */
    public static final String CLIENT_CONTROL_FULL_URL = HTTP + CLIENT_CONTROL_IP + CLIENT_CONTROL_WS;
    /**
     * A path only, starting with a slash like CLIENT_CONTROL_WS; this class defines no host or
     * full URL for it.
     */
    public static final String CLOUD_TNS_WS = "/WebServiceCloudTns.asmx";
    /**
     * Ends with a slash, in the same form as CLIENT_CONTROL_NAME_SPACE.
     */
    public static final String CLOUD_TNS_NAME_SPACE = "http://pedidos.example/";

    /**
     * Readable titles with spaces and capitals, as opposed to the lowercase underscore keys
     * further down.
     */
    public static final String PEDIDOS_SIN_FACTURAR = "Pedidos sin facturar";
    public static final String FACTURAS_SIN_ASENTAR = "Facturas sin asentar";
    public static final String PEDIDOS_SIN_ASENTAR = "Pedidos sin asentar";
    public static final String RECIBOS_SIN_ASENTAR = "Recibos sin asentar";
    public static final String FACTURAS_ASENTADAS = "Facturas asentadas";
    public static final String RECIBOS_ASENTADOS = "Recibos asentados";
    public static final String CARTERA = "Cartera";
    public static final String CARTERA_EDADES = "Cartera por edades";
    public static final String ESTADO_CARTERA = "Estado de cartera";
    public static final String NUEVO_PEDIDO = "Nuevo pedido";
    public static final String NUEVA_FACTURA = "Nueva factura";
    public static final String NUEVO_RECIBO = "Nuevo recibo";
    public static final String PEDIDOS_DIA = "Pedidos dia";
    public static final String RECAUDOS_DIA = "Recaudos dia";
    public static final String TERCEROS = "Terceros";
    public static final String ARTICULOS = "Articulos";

    /**
     * Name and value differ here: GERENCIAL holds the text Ventas.
     */
    public static final String GERENCIAL = "Ventas";
    public static final String RECAUDOS = "Recaudos";
    public static final String TABLAS = "Tablas";

    //DAD
    public static final String DAD_PEDIDOS_SIN_DESPACHAR = "pedidos_sin_despachar";
    /**
     * Lowercase keys with underscores. Every value in this group, through DAD_FILTRO_REPORTE, is
     * distinct, so any of them can serve as a unique lookup key.
     */
    public static final String DAD_PEDIDOS_SIN_ASENTAR = "pedidos_sin_asentar";
    public static final String DAD_NUEVO_PEDIDO = "nuevo_pedido";
    public static final String DAD_FACTURAS = "facturas";
    public static final String DAD_FACTURAS_SIN_ASENTAR = "facturas_sin_asentar";
    /**
     * The value drops the nuevo that the constant name carries, as DAD_NUEVO_RECIBO_CAJA also
     * does, unlike DAD_NUEVO_PEDIDO.
     */
    public static final String DAD_NUEVO_FACTURA_VENTA = "factura_venta";
    public static final String DAD_RECIBOS_ASENTADOS = "recibos_asentados";
    public static final String DAD_RECIBOS_SIN_ASENTAR = "recibos_sin_asentar";
    public static final String DAD_NUEVO_RECIBO_CAJA = "recibo_caja";
    public static final String DAD_ESTADO_CARTERA = "estado_cartera";
    public static final String DAD_REPORTES = "reportes";
    public static final String DAD_HOME_PEDIDOS = "home_pedidos";
    public static final String DAD_HOME_FACTURACION = "home_facturacion";
    public static final String DAD_HOME_REPORTES = "home_reportes";

    /**
     * Detail and item keys; they stay distinct from the keys listed above.
     */
    public static final String DAD_DETALLE_PEDIDO = "detalle_pedido";
    public static final String DAD_DETALLE_FACTURA = "detalle_factura";
    public static final String DAD_ARTICULO = "articulo";

    public static final String DAD_FILTRO_REPORTE = "filtro_reporte";

    /**
     * Nine grouping keys, all distinct from one another.
     */
    public static final String VENTAS_DIA = "dia";
    public static final String VENTAS_MES = "mes";
    public static final String VENTAS_VENDEDOR = "vendedor";
    public static final String VENTAS_PREFIJO = "prefijo";
    public static final String VENTAS_CIUDAD = "ciudad";
    public static final String VENTAS_ZONA = "zona";
    public static final String VENTAS_CLIENTE = "cliente";
    public static final String VENTAS_GRUPO = "grupo";
    public static final String VENTAS_CARTERA = "cartera";

    /**
     * Same value as VENTAS_PREFIJO, so comparing strings alone cannot tell which of the two groups
     * a prefijo key came from.
     */
    public static final String RECAUDOS_PREFIJO = "prefijo";
    public static final String RECAUDOS_CONCEPTO = "concepto";

    //CONSTANTES DESGLOSE DE REPORTES
    public static final String TABLE_REPORTES_INI = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta name='viewport' content='width=device-width, initial-scale=1'>\n" +
            "\n" +
            "<style>\n" +
            ".pag_btn {\n" +
            "    border: solid 1px;\n" +
            "    border-color: #666666;\n" +
            "    color: #666666;\n" +
            "    background-color: rgb(255, 255, 255);\n" +
            "}\n" +
            " \n" +
            ".pag_btn_des {\n" +
            "    border: solid 1px;\n" +
            "    border-color: rgb(200, 200, 200);\n" +
            "    color: rgb(200, 200, 200);\n" +
            "    background-color: rgb(245, 245, 245);\n" +
            "}\n" +
            " \n" +
            ".pag_num {\n" +
            "    border: solid 1px;\n" +
            "    border-color: #666666;\n" +
            "    color: rgb(255, 255, 255);\n" +
            "    background-color: #918f8f; /*centro del paginador*/\n" +
            "}\n" +
            "\n" +
            "\n" +
            "h1{font:170% sans-serif;}\n" +
            "h2{font:140% sans-serif;}\n" +
            "table {\n" +
            "    border-collapse: collapse;\n" +
            "    width: 100%;\n" +
            "\tfont:120% sans-serif;\n" +
            "}\n" +
            "\n" +
            "th{\n" +
            "    text-align: center;\n" +
            "    padding: 8px;\n" +
            "}\n" +
            "\n" +
            "td {\n" +
            "    text-align: right;\n" +
            "    padding: 8px;\n" +
            "}\n" +
            "\n" +
            "#descrip{\n" +
            "  text-align: left;\n" +
            "}\n" +
            "#descrip2{\n" +
            "  text-align: right;\n" +
            "}\n" +
            "\n" +
            "#totales{color:#1999af}\n" +
            "\n" +
            "tr:nth-child(odd){background-color: #e6e3e3} /*color filas*/\n" +
            "\n" +
            "th {\n" +
            "    background-color: #e6e3e3; /*color encabezado*/\n" +
            "    color: #3f51b5;\n" +
            "}\n" +
            "</style>\n" +
            "<script type='text/javascript'>\n" +
            "Paginador = function(divPaginador, tabla, tamPagina)\n" +
            "{\n" +
            "    this.miDiv = divPaginador; //un DIV donde ir\u00e1n controles de paginaci\u00f3n\n" +
            "    this.tabla = tabla;           //la tabla a paginar\n" +
            "    this.tamPagina = tamPagina; //el tama\u00f1o de la p\u00e1gina (filas por p\u00e1gina)\n" +
            "    this.pagActual = 1;         //asumiendo que se parte en p\u00e1gina 1\n" +
            "    this.paginas = Math.floor((this.tabla.rows.length - 1) / this.tamPagina); //\u00bf?\n" +
            " \n" +
            "    this.SetPagina = function(num)\n" +
            "    {\n" +
            "        if (num < 0 || num > this.paginas)\n" +
            "            return;\n" +
            " \n" +
            "        this.pagActual = num;\n" +
            "        var min = 1 + (this.pagActual - 1) * this.tamPagina;\n" +
            "        var max = min + this.tamPagina - 1;\n" +
            " \n" +
            "        for(var i = 1; i < this.tabla.rows.length; i++)\n" +
            "        {\n" +
            "            if (i < min || i > max)\n" +
            "                this.tabla.rows[i].style.display = 'none';\n" +
            "            else\n" +
            "                this.tabla.rows[i].style.display = '';\n" +
            "        }\n" +
            "        this.miDiv.firstChild.rows[0].cells[1].innerHTML = this.pagActual;\n" +
            "    }\n" +
            " \n" +
            "    this.Mostrar = function()\n" +
            "    {\n" +
            "        //Crear la tabla\n" +
            "        var tblPaginador = document.createElement('table');\n" +
            " \n" +
            "        //Agregar una fila a la tabla\n" +
            "        var fil = tblPaginador.insertRow(tblPaginador.rows.length);\n" +
            " \n" +
            "        //Ahora, agregar las celdas que ser\u00e1n los controles\n" +
            "        var ant = fil.insertCell(fil.cells.length);\n" +
            "        ant.innerHTML = '<<';\n" +
            "        ant.className = 'pag_btn'; //con eso le asigno un estilo\n" +
            "        var self = this;\n" +
            "        ant.onclick = function()\n" +
            "        {\n" +
            "            if (self.pagActual == 1)\n" +
            "                return;\n" +
            "            self.SetPagina(self.pagActual - 1);\n" +
            "        }\n" +
            " \n" +
            "        var num = fil.insertCell(fil.cells.length);\n" +
            "        num.innerHTML = ''; //en rigor, a\u00fan no se el n\u00famero de la p\u00e1gina\n" +
            "        num.className = 'pag_num';\n" +
            " \n" +
            "        var sig = fil.insertCell(fil.cells.length);\n" +
            "        sig.innerHTML = '>>';\n" +
            "        sig.className = 'pag_btn';\n" +
            "        sig.onclick = function()\n" +
            "        {\n" +
            "            if (self.pagActual == self.paginas)\n" +
            "                return;\n" +
            "            self.SetPagina(self.pagActual + 1);\n" +
            "        }\n" +
            " \n" +
            "        //Como ya tengo mi tabla, puedo agregarla al DIV de los controles\n" +
            "        this.miDiv.appendChild(tblPaginador);\n" +
            " \n" +
            "        //\u00bfy esto por qu\u00e9?\n" +
            "        if (this.tabla.rows.length - 1 > this.paginas * this.tamPagina)\n" +
            "            this.paginas = this.paginas + 1;\n" +
            " \n" +
            "        this.SetPagina(this.pagActual);\n" +
            "    }\n" +
            "}\n" +
            "</script>\n" +
            "\n" +
            "</head>\n" +
            "<body>";
    /**
     * Script in the page: the Paginador defined in TABLE_REPORTES_INI treats row 0 as the header
     * and shows data rows 1+(p-1)*20 through p*20 for page p. It counts floor(data rows / 20)
     * pages and then, in Mostrar, adds one if rows remain. For 45 data rows that gives 2, then 45
     * > 40 makes it 3, with page 3 showing rows 41 to 45. With no data rows the count stays 0, so
     * SetPagina(1) returns early and the page-number cell stays empty.
     */
    public static final String TABLE_REPORTES_FIN = "<div style='width:10%' id='paginador'></div><br><br><br><br><script type=\"text/javascript\">\n" +
            "var p = new Paginador(\n" +
            "    document.getElementById('paginador'),\n" +
            "    document.getElementById('tblDatos'),\n" +
            "    20\n" +
            ");\n" +
            "p.Mostrar();\n" +
            "</script>\n" +
            "</body>\n" +
            "</html>";
}
