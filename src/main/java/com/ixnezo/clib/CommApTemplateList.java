package com.ixnezo.clib;

/** SDK data block kept as a field type; this app reads none of its values. */
public class CommApTemplateList {
}
