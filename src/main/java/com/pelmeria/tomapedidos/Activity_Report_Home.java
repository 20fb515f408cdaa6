package com.pelmeria.tomapedidos;

// SKELETON: placeholder so the tree compiles; to be replaced by the real screen.
public class Activity_Report_Home extends Activity_Base {
}
