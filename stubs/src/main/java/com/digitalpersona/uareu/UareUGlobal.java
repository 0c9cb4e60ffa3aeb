/* Stand-in for the U.are.U SDK's com.digitalpersona.uareu.UareUGlobal: the reader list and engine. */
package com.digitalpersona.uareu;

public class UareUGlobal {

    public static ReaderCollection GetReaderCollection() throws UareUException {
        return new ReaderCollection();
    }

    public static Engine GetEngine() throws UareUException {
        return new Engine();
    }
}
