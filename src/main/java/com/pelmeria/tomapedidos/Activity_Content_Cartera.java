package com.pelmeria.tomapedidos;

// SKELETON: placeholder so the tree compiles; to be replaced by the real screen.
public class Activity_Content_Cartera extends Activity_Base {
}
