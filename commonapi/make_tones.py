#!/usr/bin/env python3
"""Prints the Base64 of the two placeholder WAV tones in IddkAudioFiles: 8 kHz, 8-bit mono, 80 ms
each, 880 Hz for an eye detected and 1760 Hz for the capture's click."""
import base64
import io
import math
import wave

for name, hz in (("EYE_DETECTED_AUDIO", 880), ("CLICK_AUDIO", 1760)):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(int(128 + 100 * math.sin(2 * math.pi * hz * i / 8000)) for i in range(640)))
    print(name, base64.b64encode(out.getvalue()).decode())
