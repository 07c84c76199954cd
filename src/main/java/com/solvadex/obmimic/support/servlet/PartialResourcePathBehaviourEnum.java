package com.solvadex.obmimic.support.servlet;

/**************************************************************************
 * <p>
 * This enum represents how a partial resource path is handled. The
 * possibilities are to treat it as invalid or to treat it as not found.
 * </p>
 *
 **************************************************************************/
public enum PartialResourcePathBehaviourEnum
{

    /**************************************************************************
     * The partial path is treated as an invalid URI.
     *
     **************************************************************************/
    TREAT_AS_INVALID,

    /**************************************************************************
     * The partial path is treated as a URI but to a resource that is
     * not available (and hence not found).
     *
     **************************************************************************/
    TREAT_AS_NOT_FOUND

}
