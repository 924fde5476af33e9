#!/usr/bin/env python3
"""Stand-in for the microcontroller board: a virtual serial port that sends lines of readings.

It links a pseudo-terminal as /dev/ttyACM0 (that needs root), which Serial.list() lists first.
Like a board, which resets when its port is opened, it is silent until the port is open, then
waits 2 s and replays the lines of FILE in a loop, about 20 a second, each ending in CR LF.
Usage: python3 stubs/board.py FILE
"""
import os
import select
import sys
import time

LINK = "/dev/ttyACM0"

lines = [line.strip() + "\r\n" for line in open(sys.argv[1]) if line.strip()]
master, slave = os.openpty()
name = os.ttyname(slave)
os.close(slave)
if os.path.islink(LINK):
    os.unlink(LINK)
os.symlink(name, LINK)
print(LINK, "->", name, flush=True)

hangup = select.poll()
hangup.register(master, select.POLLHUP)


def port_open():
    # The master side hangs up while no one has the port open.
    return not hangup.poll(0)


try:
    while True:
        while not port_open():
            time.sleep(0.1)
        time.sleep(2)
        n = 0
        while port_open():
            os.write(master, lines[n % len(lines)].encode())
            n += 1
            time.sleep(0.05)
finally:
    os.unlink(LINK)
