/*
 * Stand-in for the U.are.U SDK's com.digitalpersona.uareu.ReaderCollection. One optical reader is
 * attached while the system property stubs.finger is set.
 */
package com.digitalpersona.uareu;

import java.util.ArrayList;
import java.util.List;

import stubs.Sensor;

public class ReaderCollection {

    private final List<Reader> readers = new ArrayList<>();

    public void GetReaders() throws UareUException {
        readers.clear();
        if (Sensor.present(Sensor.FINGER)) {
            readers.add(new Reader("UAREU4500-0001"));
        }
    }

    public int size() {
        return readers.size();
    }

    public Reader get(int index) {
        return readers.get(index);
    }
}
