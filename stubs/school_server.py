#!/usr/bin/env python3
# Stand-in for the school's server (the PHP endpoints the app calls), used for running and
# testing the app on this machine. It is not the real server and holds only sample data.
#
#   python3 stubs/school_server.py [port] [data file]
#
# Defaults: port 8765, data file school.json next to this script. It listens on 127.0.0.1 only.
# The data file is read again on every request, so hand edits (a new teacher message, a new
# pending update code) show on the next request. What the app sends (device keys, messages,
# leave requests, event registrations) is written back into it, and pending update codes are
# removed once they have been reported. Python 3 standard library only.

import json
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "school.json")
LOCK = threading.Lock()  # held around every read-modify-write of the data file

INFO_FIELDS = ("id", "phoneNumber", "pwd", "fullName", "fatherName", "dob", "gender",
               "studentClass", "studentSec", "address", "role")


# ---------------------------------------------------------------- data file

def load():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def to_text(value, indent=0):
    """JSON with one line per leaf object or short list, so the file stays easy to edit."""
    text = json.dumps(value, ensure_ascii=False)
    children = value.values() if isinstance(value, dict) else value
    if not isinstance(value, (dict, list)) or (
            len(text) < 250 and not any(isinstance(c, (dict, list)) for c in children)):
        return text
    pad = " " * (indent + 1)
    if isinstance(value, dict):
        lines = [pad + json.dumps(k) + ": " + to_text(v, indent + 1) for k, v in value.items()]
        return "{\n" + ",\n".join(lines) + "\n" + " " * indent + "}"
    lines = [pad + to_text(v, indent + 1) for v in value]
    return "[\n" + ",\n".join(lines) + "\n" + " " * indent + "]"


def save(data):
    tmp = DATA_FILE + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        f.write(to_text(data) + "\n")
    os.replace(tmp, DATA_FILE)


def arg(q, name):
    return q.get(name, [""])[0].strip()


def find_person(data, pid):
    # ids match whatever their case, as in a lookup on a case-insensitive database column
    for person in data["students"] + data["staff"]:
        if person["id"].lower() == pid.lower():
            return person
    return None


def find_student(data, sid):
    person = find_person(data, sid)
    return person if person is not None and person["role"] == "student" else None


# ---------------------------------------------------------------- endpoints
# Each takes the loaded data and the parsed query string and returns a dict (sent as JSON),
# bytes (sent as a PNG) or None (404).

def student_info(data, q):
    person = find_person(data, arg(q, "studentId"))
    if person is None:
        return {"info": {"id": "null"}}
    return {
        "info": {k: person.get(k, "") for k in INFO_FIELDS},
        "yearlyfee": person.get("yearlyfee", []),
        "monthlyfee": person.get("monthlyfee", []),
        "attendance": person.get("attendance", []),
        "Library": person.get("Library", []),
        # one array per exam: its mark rows, then the exam name as the last entry
        "Exams": [exam["marks"] + [exam["name"]] for exam in person.get("exams", [])],
    }


def device_register(data, q):
    pid, key = arg(q, "studentId"), arg(q, "info")
    if find_person(data, pid) is None or not key:
        return {"status": 0}
    data["devices"][pid] = key
    return {"status": 1}


def device_model(data, q):
    return {"model": [data["devices"].get(arg(q, "studentId"), "")]}


def version(data, q):
    return {"version": [data["version"]]}


def class_data(data, q):
    cls, sec = arg(q, "class"), arg(q, "sec")
    for entry in data["classes"]:
        if entry["class"] == cls and entry["sec"] == sec:
            return {key: entry[key] for key in ("homework", "assignment", "tList", "schedule")}
    return {"homework": [], "assignment": [], "tList": [], "schedule": []}


def general(data, q):
    gallery = data["gallery"]
    return {
        "notice": [{"noticeString": n["noticeString"], "noticeDate": str(n["noticeDate"])}
                   for n in data["notices"]],
        "calendar": {"dateString": [str(c["date"]) for c in data["calendar"]],
                     "eventName": [c["event"] for c in data["calendar"]]},
        # the app reads a first name of "null" as an empty gallery
        "gallery": {"galleryname": [g["name"] for g in gallery] or ["null"],
                    "galleryid": [str(g["id"]) for g in gallery] or ["null"]},
        "eventregister": [{"eventText": e["eventText"], "eventID": str(e["eventID"])}
                          for e in data["eventregister"]],
        "youtube": data["youtube"],
    }


def days_off(data, q):
    off = data["daysoff"]
    return {"weekDaysOff": [str(d) for d in off["weekDaysOff"]],
            "officialDaysOff": [int(d) for d in off["officialDaysOff"]]}


def class_list(data, q):
    classes = []  # [class name, section, section, ...] in the order of the data file
    for entry in data["classes"]:
        row = next((r for r in classes if r[0] == entry["class"]), None)
        if row is None:
            row = [entry["class"]]
            classes.append(row)
        if entry["sec"] not in row[1:]:
            row.append(entry["sec"])
    return {"classes": classes}


def find_students(data, q):
    text, cls, sec = arg(q, "stu").lower(), arg(q, "class"), arg(q, "sec")
    found = []
    for s in data["students"]:
        if (cls and s["studentClass"] != cls) or (sec and s["studentSec"] != sec):
            continue
        if text in s["fullName"].lower() or text == s["id"].lower():
            found.append(s)
    # empty arrays make the app show "No Results Found"
    return {"students": [s["fullName"] for s in found],
            "studentsId": [s["id"] for s in found],
            "fatherName": [s["fatherName"] for s in found]}


def messages(data, q):
    # Only the teacher's side: the app stores every row of this list as a received message
    # and counts only received messages when it looks for new ones.
    sid, tid = arg(q, "studentId"), arg(q, "fromId")
    rows = [m for m in data["messages"] if m["studentId"] == sid
            and str(m["teacherId"]) == tid and m["from"] == "teacher"]
    rows.sort(key=lambda m: m["messageId"])
    return {"message": [{"messageId": m["messageId"], "message": m["message"]} for m in rows]}


def send_message(data, q):
    sid, tid, text = arg(q, "id"), arg(q, "toid"), q.get("message", [""])[0]
    if find_student(data, sid) is None or not tid or not text.strip():
        return {"status": 0}
    new_id = max((m["messageId"] for m in data["messages"]), default=0) + 1
    data["messages"].append({"messageId": new_id, "studentId": sid, "teacherId": tid,
                             "from": "student", "message": text})
    return {"status": new_id}


def apply_leave(data, q):
    sid = arg(q, "id")
    dates = [d.strip() for d in q.get("from[]", []) if d.strip().isdigit()]
    if find_student(data, sid) is None or not dates:
        return {"status": 0}
    have = {v["date"] for v in data["vacations"] if v["studentId"] == sid}
    for d in dates:
        if d not in have:  # the app can send the same date twice
            data["vacations"].append({"studentId": sid, "date": d, "status": "-1"})
            have.add(d)
    return {"status": 1}


def my_leave(data, q):
    sid = arg(q, "studentId")
    rows = sorted((v for v in data["vacations"] if v["studentId"] == sid),
                  key=lambda v: int(v["date"]))
    if not rows:  # date "0" shows as "No Vacation Applied", status "2" as "Empty"
        return {"myvacation": [{"date": "0", "status": "2"}]}
    return {"myvacation": [{"date": v["date"], "status": str(v["status"])} for v in rows]}


def register_event(data, q):
    eid, sid, name = arg(q, "id"), arg(q, "stuid"), arg(q, "name")
    known = any(str(e["eventID"]) == eid for e in data["eventregister"])
    if not known or find_student(data, sid) is None:
        return {"status": 0}
    entry = {"eventID": eid, "studentId": sid, "name": name}
    if entry not in data["registrations"]:
        data["registrations"].append(entry)
    return {"status": 1}


def update_counter(data, q):
    # u1=<student id>&u2=<student id>... : the slot number is what the app knows its users by.
    answer, users, total = {}, [], 0
    for slot, key in sorted((int(k[1:]), k) for k in q if k.startswith("u") and k[1:].isdigit()):
        sid = q[key][0].strip()
        codes = data["updates"].get(sid, [])
        if not codes:
            continue
        reported, rest = codes[:10], codes[10:]  # the app keeps at most 10 codes per user
        answer[str(slot)] = reported
        users.append(slot)
        total += len(reported)
        if rest:
            data["updates"][sid] = rest
        else:
            del data["updates"][sid]
    answer["main"] = total  # number of codes reported; 0 means nothing new
    answer["users"] = users
    return answer


def png(rgb, size=64):
    """A solid-colour square PNG."""
    def chunk(tag, body):
        return struct.pack(">I", len(body)) + tag + body + struct.pack(">I", zlib.crc32(tag + body))
    rows = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows))
            + chunk(b"IEND", b""))


def colour_of(text):
    n = zlib.crc32(text.encode("utf-8"))
    return [96 + (n >> shift & 0xFF) // 2 for shift in (0, 8, 16)]


def student_picture(data, q):
    person = find_person(data, arg(q, "studentId"))
    return None if person is None else png(colour_of(person["id"]))


def gallery_picture(data, q):
    gid = arg(q, "id")
    known = any(str(g["id"]) == gid for g in data["gallery"])
    return png(colour_of("gallery" + gid)) if known else None


# path -> (handler, writes the data file)
ROUTES = {
    "studentinfo2/student.php": (student_info, False),
    "studentinfo/student.php": (student_info, False),
    "deviceregisterupdate/deviceupdateregister.php": (device_register, True),
    "modelinfo/model.php": (device_model, False),
    "versioninfo/version.php": (version, False),
    "stupicinfo/stupic.php": (student_picture, False),
    "gallerypicinfo/gallery.php": (gallery_picture, False),
    "scheduleinfo/schedule.php": (class_data, False),
    "noticeinfo/notice.php": (general, False),
    "daysoffinfo/daysoff.php": (days_off, False),
    "t_classinfo/t_class.php": (class_list, False),
    "admin_allStudentsinfo/admin_allStudents.php": (find_students, False),
    "messageinfo/message.php": (messages, False),
    "apis/messageinfo/message.php": (messages, False),
    "messageupdate/updatemessage.php": (send_message, True),
    "vacationupdate/updatevacation.php": (apply_leave, True),
    "myvacationinfo/myvacation.php": (my_leave, False),
    "registerupdate/updateregister.php": (register_event, True),
    "apis/updatecounterinfo1/updatecounter1.php": (update_counter, True),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path.strip("/"))
        result = None
        if route is not None:
            handler, writes = route
            query = parse_qs(url.query, keep_blank_values=True)
            with LOCK:
                data = load()
                result = handler(data, query)
                if writes:
                    save(data)
        if result is None:
            self.reply(404, b'{"error":"not found"}', "application/json; charset=utf-8")
        elif isinstance(result, bytes):
            self.reply(200, result, "image/png")
        else:
            self.reply(200, json.dumps(result).encode("utf-8"), "application/json; charset=utf-8")

    def reply(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass  # keep quiet


def main():
    global DATA_FILE
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    if len(sys.argv) > 2:
        DATA_FILE = os.path.abspath(sys.argv[2])
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("serving on %d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
