#!/usr/bin/env python3
"""Makes the synthetic sample images, binary PGM (P5, 8-bit), for the stand-in sensors.

finger: a ridge pattern on the phase model, concentric ridges about 9 pixels apart (500 ppi) whose
phase turns around random points, each such point a minutia, inside a finger-shaped ellipse.
iris: a dark pupil in a textured iris on a light background.
Usage: make_print.py finger SEED OUT.pgm | make_print.py iris OUT.pgm
"""
import math
import random
import sys


def finger(seed, w=320, h=360):
    rnd = random.Random(seed)
    cx, cy = w * rnd.uniform(0.4, 0.6), h * rnd.uniform(0.35, 0.55)
    spirals = [(rnd.uniform(40, w - 40), rnd.uniform(40, h - 40), rnd.choice((-1, 1)))
               for _ in range(36)]
    px = bytearray()
    for y in range(h):
        for x in range(w):
            inside = ((x - w / 2) / (w * 0.46)) ** 2 + ((y - h / 2) / (h * 0.48)) ** 2
            if inside > 1:
                px.append(255)
                continue
            phase = 2 * math.pi * math.hypot(x - cx, (y - cy) * 1.3) / 9
            phase += sum(s * math.atan2(y - sy, x - sx) for sx, sy, s in spirals)
            px.append(int(128 + 110 * math.cos(phase)))
    return w, h, px


def iris(w=320, h=240):
    px = bytearray()
    for y in range(h):
        for x in range(w):
            r, a = math.hypot(x - w / 2, y - h / 2), math.atan2(y - h / 2, x - w / 2)
            if r < 30:
                px.append(20)
            elif r < 90:
                px.append(int(110 + 60 * math.sin(24 * a + r / 6) * math.cos(r / 4)))
            else:
                px.append(215)
    return w, h, px


if __name__ == "__main__":
    w, h, px = finger(int(sys.argv[2])) if sys.argv[1] == "finger" else iris()
    with open(sys.argv[-1], "wb") as out:
        out.write(b"P5\n%d %d\n255\n" % (w, h) + bytes(px))
