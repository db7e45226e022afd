#!/usr/bin/env python3
"""Stand-in for the three outside servers of the doctor app (com.hp.sunshinedoctorapp):
the sunny_client API (UrlConfig.ip), the SMS-code service (UrlConfig.messageIp, path
/sunny_client/home/userActive/sendCheckSms) and the UpYun cloud store (form upload at
POST /upyun-api/<bucket>, file host at GET /upyun/<save-key>).

Python 3 standard library only. The starting state is read from data.json next to this file
(dates there are "days-from-today HH:MM"), state is kept in memory, so a restart starts over.
Pictures of the starting state are stubs/files/<name>, stored under the save-key /files/<name>;
uploads are written to stubs/uploads/<port>/ (git ignores it, emptied at start).
SMS codes and feedback are printed to stdout; GET /sms?user_account=... answers the last code
sent to a phone (it stands in for the phone's inbox).

    python3 stubs/server.py [--port N]        (default 8180, http://127.0.0.1:N)
"""
import argparse
import base64
import calendar
import hashlib
import html
import json
import mimetypes
import os
import random
import re
import secrets
import shutil
import threading
import time
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SECRET = "YOUR_FORM_API_SECRET"  # the form-API secret the app signs its upload policies with
API = "/sunny_client/home/"
MESSAGES = {0: "请求成功", 10001: "参数错误", 10003: "不合法的UserID", 10004: "验证码验证失败",
            10006: "用户或密码错误", 10007: "此手机号已注册", 10009: "原密码错误", 10014: "用户不存在",
            10015: "问题已被他人回答", 10016: "今天已签到", 10018: "认证资料未通过"}
MOBILE = re.compile(r"1[3-9]\d{9}")


class Fail(Exception):
    """An answer with a code other than 0."""

    def __init__(self, code, data=None):
        super().__init__(code)
        self.code, self.data = code, {} if data is None else data


def fmt(dt):
    return dt.strftime("%Y-%m-%d %H:%M")


def this_month(dt):
    now = datetime.now()
    return (dt.year, dt.month) == (now.year, now.month)


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


class State:
    def __init__(self, data_path, uploads):
        with open(data_path, encoding="utf-8") as f:
            d = json.load(f)
        today = date.today()

        def when(text):  # "-3 09:30": three days before today at 09:30
            days, hm = text.split()
            h, m = hm.split(":")
            return datetime.combine(today + timedelta(days=int(days)), datetime.min.time()).replace(
                hour=int(h), minute=int(m))

        def convert(o):
            if isinstance(o, dict):
                for k, v in o.items():
                    if k == "at":
                        o[k] = when(v)
                    else:
                        convert(v)
            elif isinstance(o, list):
                for v in o:
                    convert(v)

        convert(d)
        for doc in d["doctors"]:
            doc["sign_days"] = {today + timedelta(days=n) for n in doc["sign_days"]}
        self.d = d
        self.doctors = {x["id"]: x for x in d["doctors"]}
        self.patients = {x["id"]: x for x in d["patients"]}
        self.questions = {x["id"]: x for x in d["questions"]}
        self.cases = {x["id"]: x for x in d["cases"]}
        self.visits = {v["id"]: v for c in d["cases"] for v in c["visits"]}
        self.orders = {x["id"]: x for x in d["orders"]}
        self.messages = {x["id"]: x for x in d["messages"]}
        self.tokens = {}    # token -> doctor id
        self.sms = {}       # phone -> {"type": 1 or 2, "code": "123456"}
        self.feedback = []
        self.store = {}     # save-key -> file on disk
        files = os.path.join(HERE, "files")
        for name in os.listdir(files):
            self.store["/files/" + name] = os.path.join(files, name)
        self.uploads = uploads

    def doctor_by_account(self, account):
        return next((x for x in self.doctors.values() if x["account"] == account), None)

    def new_token(self, doc):
        token = secrets.token_hex(16)
        self.tokens[token] = doc["id"]
        return token


# ---------------------------------------------------------------- request helpers

class Req:
    def __init__(self, params, base, doc):
        self.p, self.base, self.doc = params, base, doc

    def url(self, key):
        """Full URL of a store path; the store base http://127.0.0.1:8180/upyun is 27 characters."""
        return self.base + "/upyun" + key if key else ""

    def page_url(self, name, query):
        return self.base + API + "page/" + name + "?" + query

    def need(self, *names):
        values = [self.p.get(n, "") for n in names]
        if any(v == "" for v in values):
            raise Fail(10001)
        return values if len(values) > 1 else values[0]

    def num(self, name, default=None, cast=int):
        v = self.p.get(name, "")
        if v == "":
            if default is None:
                raise Fail(10001)
            return default
        try:
            return cast(v)
        except ValueError:
            raise Fail(10001)


def paged(r, items, item):
    """items newest first; lasted_id > 0 gives the ps items after that id, else page p.
    A lasted_id no longer in the list continues after page p. "p" answers the page that the
    returned items fall on."""
    p, ps, last = r.num("p", 1), r.num("ps", 10), r.num("lasted_id", 0)
    if p < 1 or ps < 1:
        raise Fail(10001)
    ids = [x["id"] for x in items]
    if last > 0:
        start = ids.index(last) + 1 if last in ids else p * ps
        p = (start + max(len(items[start:start + ps]), 1) - 1) // ps + 1
    else:
        start = (p - 1) * ps
    return {"total_num": len(items), "total_page": (len(items) + ps - 1) // ps, "p": p,
            "list": [item(x) for x in items[start:start + ps]]}


ROUTES = {}


def api(path, auth=True):
    def register(f):
        ROUTES[API + path] = (f, auth)
        return f
    return register


# ---------------------------------------------------------------- accounts

@api("userActive/sendCheckSms", auth=False)
def send_check_sms(st, r):
    account, kind = r.need("user_account"), r.num("type")
    if not MOBILE.fullmatch(account) or kind not in (1, 2):
        raise Fail(10001)
    known = st.doctor_by_account(account)
    if kind == 1 and known:
        raise Fail(10007)
    if kind == 2 and not known:
        raise Fail(10014)
    code = "%06d" % random.randrange(1000000)
    st.sms[account] = {"type": kind, "code": code}
    print("SMS to %s (type %d): code %s" % (account, kind, code), flush=True)
    return {}


def check_sms(st, account, kind, code):
    sms = st.sms.get(account)
    if not sms or sms["type"] != kind or sms["code"] != code:
        raise Fail(10004)
    del st.sms[account]


@api("userLoginReg/doctorRegister", auth=False)
def doctor_register(st, r):
    account, password, code = r.need("user_account", "password", "user_match")
    if not MOBILE.fullmatch(account):
        raise Fail(10001)
    if st.doctor_by_account(account):
        raise Fail(10007)
    check_sms(st, account, 1, code)
    inviter = next((x for x in st.doctors.values()
                    if r.p.get("invit_code") and x["invit_code"] == r.p["invit_code"]), None)
    new_id = max(st.doctors) + 1
    doc = {"id": new_id, "account": account, "password": password.lower(), "name": "", "job": "",
           "hospital": "", "departm": "", "office_phone": "", "auth_pic": "", "head": "", "auth": 0,
           "invit_code": "SD%06d" % (100000 + new_id), "invited_by": inviter["id"] if inviter else 0,
           "is_vip": 0, "introduction": "", "speciality": "", "sign_days": set(), "badges": [],
           "bank": {"account_name": "", "bank_name": "", "card_number": "", "deposit": ""},
           "channel_id": r.p.get("channel_id", ""), "imei": r.p.get("imei", "")}
    st.doctors[new_id] = doc
    return {"user_id": str(new_id), "token": st.new_token(doc)}


@api("userLoginReg/doctorLogin", auth=False)
def doctor_login(st, r):
    account, password = r.need("user_account", "password")
    doc = st.doctor_by_account(account)
    if not doc:
        raise Fail(10014)
    if doc["password"] != password.lower():
        raise Fail(10006)
    doc["channel_id"], doc["imei"] = r.p.get("channel_id", ""), r.p.get("imei", "")
    token = st.new_token(doc)
    if doc["auth"] != 1:  # not submitted (0) or not passed (2): the app opens the authentication screen
        raise Fail(10018, {"user_id": str(doc["id"]), "nick_name": doc["name"], "token": token,
                           "job": doc["job"], "hospital": doc["hospital"], "departm": doc["departm"],
                           "auth_pic": r.url(doc["auth_pic"]), "office_phone": doc["office_phone"]})
    return {"user_id": str(doc["id"]), "user_password": doc["password"], "nick_name": doc["name"],
            "token": token, "head_icon_url": r.url(doc["head"]), "job": doc["job"],
            "hospital": doc["hospital"], "departm": doc["departm"]}


@api("userLoginReg/authSubmit")
def auth_submit(st, r):
    doc, names = r.doc, ("name", "hospital", "departm", "job", "office_phone", "auth_pic")
    for n in names:
        doc[n] = r.p.get(n, "").strip()
    doc["auth"] = 1 if all(doc[n] for n in names) and doc["auth_pic"] in st.store else 2
    return {}


@api("userLoginReg/resetPwd", auth=False)
def reset_pwd(st, r):
    if "user_account" in r.p or "user_match" in r.p:  # forgotten password, by SMS code
        account, password, code = r.need("user_account", "password", "user_match")
        doc = st.doctor_by_account(account)
        if not doc:
            raise Fail(10014)
        check_sms(st, account, 2, code)
        doc["password"] = password.lower()
        return {"user_id": str(doc["id"]), "token": st.new_token(doc), "nick_name": doc["name"],
                "head_icon_url": r.url(doc["head"])}
    if not r.doc:  # new password of a signed-in doctor
        raise Fail(10003)
    r.doc["password"] = r.need("newPassword").lower()
    return {}


@api("userLoginReg/updatepassword")
def update_password(st, r):
    old, new = r.need("oldPassword", "newPassword")
    if old.lower() != r.doc["password"]:
        raise Fail(10009)
    r.doc["password"] = new.lower()
    return {}


@api("userLoginReg/logout", auth=False)
def logout(st, r):
    # Answers even for a token this server no longer knows (e.g. after a restart), so the app
    # can always sign out.
    if r.doc:
        st.tokens.pop(r.p["token"], None)
    return {"user_id": "", "token": ""}


@api("userPersonalInfo/updateUserHeadIcon")
def update_head_icon(st, r):
    key = r.need("head_icon_url")
    if key not in st.store:
        raise Fail(10001)
    r.doc["head"] = key
    return {"head_icon_url": r.url(key)}


# ---------------------------------------------------------------- home

@api("userPersonalInfo/getSignLoginInfo")
def sign_login_info(st, r):
    today, signs = date.today(), r.doc["sign_days"]
    days = calendar.monthrange(today.year, today.month)[1]
    login_days = sum(1 for d in signs if (d.year, d.month) == (today.year, today.month) and d <= today)
    run, d = 0, today if today in signs else today - timedelta(days=1)
    while d in signs:
        run, d = run + 1, d - timedelta(days=1)
    return {"days": days, "login_days": login_days, "unlogin_days": days - login_days,
            "continuous_days": run, "is_sign": 1 if today in signs else 0}


@api("userActive/signLogin")
def sign_login(st, r):
    if date.today() in r.doc["sign_days"]:
        raise Fail(10016)
    r.doc["sign_days"].add(date.today())
    st.d["scores"].append({"doctor_id": r.doc["id"], "at": datetime.now(), "score": st.d["sign_score"],
                           "note": "每日签到"})
    return {"score": st.d["sign_score"]}


@api("userPersonalInfo/getUserNotices")
def user_notices(st, r):
    notices = sorted(st.d["notices"], key=lambda n: n["at"], reverse=True)
    return [{"notice_id": n["id"], "title": n["title"], "add_time": fmt(n["at"]),
             "notice_url": r.page_url("notice", "id=%d" % n["id"])} for n in notices]


@api("userPersonalInfo/getUnreadSystemMessageCount")
def unread_message_count(st, r):
    return {"count": sum(1 for m in st.messages.values() if m["doctor_id"] == r.doc["id"] and not m["read"])}


# ---------------------------------------------------------------- questions

def patient_first(q):
    return next(m for m in q["messages"] if m["who"] == 2)


def message_content(st, r, m):
    if m["type"] == 4:  # medical record: name&sex-word&age&case_id
        c = st.cases[m["content"]]
        return "%s&%s&%d&%d" % (c["name"], "女" if c["sex"] == 0 else "男", c["age"], c["id"])
    return r.url(m["content"]) if m["type"] in (2, 3) else m["content"]


def own_question(st, r):
    q = st.questions.get(r.num("ask_id"))
    if not q:
        raise Fail(10001)
    if q["doctor_id"] not in (0, r.doc["id"]):
        raise Fail(10015)
    return q


@api("userActive/getAskList")
def ask_list(st, r):
    kind, me = r.num("type"), r.doc["id"]
    tests = {1: lambda q: q["doctor_id"] == me and not q["ended"],   # replying
             2: lambda q: q["doctor_id"] == 0 and not q["ended"],    # new
             3: lambda q: q["doctor_id"] == me and q["ended"]}       # ended
    if kind not in tests:
        raise Fail(10001)
    items = sorted((q for q in st.questions.values() if tests[kind](q)),
                   key=lambda q: (q["messages"][-1]["at"], q["id"]), reverse=True)

    def item(q):
        first, pat = patient_first(q), st.patients[q["patient_id"]]
        return {"ask_id": q["id"], "is_read": 1 if q["read"] else 0, "account": pat["account"],
                "ask_content": message_content(st, r, first), "content_type": first["type"],
                "ask_care_sex": pat["sex"], "ask_care_age": pat["age"], "ask_time": fmt(first["at"]),
                "last_reply_date": fmt(q["messages"][-1]["at"])}

    data = paged(r, items, item)
    if kind == 1:
        data["num"] = sum(1 for q in items if not q["read"])
    return data


@api("userActive/userAskInfo")
def ask_info(st, r):
    # Reply data (another doctor's question: 10015; no such question: 10001):
    # {"ask_id": 13, "is_end": 0 | 1, "doctor_id": 0 (nobody's yet) | this doctor's id,
    #  "account": "13700000001", "user_name": "王芳", "user_sex": 0 (female) | 1 (male),
    #  "user_age": 35, "user_head": "<patient head URL>", "doctor_head": "<this doctor's head URL>",
    #  "ask_time": "yyyy-MM-dd HH:mm", "last_reply_date": "yyyy-MM-dd HH:mm",
    #  "list": [{"who": 1 (this doctor) | 2 (the patient), "type": 1 text | 2 voice | 3 picture |
    #            4 medical record, "content": text | file URL | "name&sex-word&age&case_id",
    #            "seconds": voice length (0 for others), "time": "yyyy-MM-dd HH:mm"}, ...]}
    # in time order. Opening one's own question marks it read.
    q = own_question(st, r)
    if q["doctor_id"] == r.doc["id"]:
        q["read"] = True
    pat = st.patients[q["patient_id"]]
    return {"ask_id": q["id"], "is_end": 1 if q["ended"] else 0, "doctor_id": q["doctor_id"],
            "account": pat["account"], "user_name": pat["name"], "user_sex": pat["sex"],
            "user_age": pat["age"], "user_head": r.url(pat["head"]), "doctor_head": r.url(r.doc["head"]),
            "ask_time": fmt(patient_first(q)["at"]), "last_reply_date": fmt(q["messages"][-1]["at"]),
            "list": [{"who": m["who"], "type": m["type"], "content": message_content(st, r, m),
                      "seconds": m.get("seconds", 0), "time": fmt(m["at"])} for m in q["messages"]]}


@api("userActive/checkQuestStatus")
def check_quest_status(st, r):
    q = own_question(st, r)
    if q["doctor_id"] == 0:
        if q["ended"]:
            raise Fail(10001)
        q["doctor_id"], q["read"] = r.doc["id"], True
    return {"ask_id": q["id"]}


@api("userActive/userSendAnswer")
def send_answer(st, r):
    q = own_question(st, r)
    if q["doctor_id"] == 0 or q["ended"]:
        raise Fail(10001)
    kind, content, seconds = r.num("content_type"), r.need("content"), r.num("seconds", 0, float)
    if kind in (2, 3):
        if content not in st.store:
            raise Fail(10001)
    elif kind != 1:
        raise Fail(10001)
    m = {"who": 1, "type": kind, "content": content, "at": datetime.now()}
    if kind == 2:
        m["seconds"] = seconds
    q["messages"].append(m)
    return {"ask_id": q["id"], "last_reply_date": fmt(m["at"]), "who": 1, "type": kind,
            "content": message_content(st, r, m), "seconds": m.get("seconds", 0), "time": fmt(m["at"])}


# ---------------------------------------------------------------- appointments and records

def own_order(st, r):
    o = st.orders.get(r.num("order_id"))
    if not o or o["doctor_id"] != r.doc["id"]:
        raise Fail(10001)
    return o


@api("userActive/getMyOrders")
def my_orders(st, r):
    items = sorted((o for o in st.orders.values() if o["doctor_id"] == r.doc["id"]),
                   key=lambda o: (o["at"], o["id"]), reverse=True)
    return paged(r, items, lambda o: {
        "order_id": o["id"], "order_name": o["name"], "order_sex": o["sex"], "order_age": o["age"],
        "user_cause": o["cause"], "order_date": fmt(o["at"]), "is_remind": o["is_remind"]})


@api("userActive/getMyOrderDetail")
def my_order_detail(st, r):
    o = own_order(st, r)
    c = st.cases.get(o["case_id"])
    return {"order_name": o["name"], "order_sex": o["sex"], "order_age": o["age"],
            "order_date": fmt(o["at"]), "user_cause": o["cause"], "is_remind": o["is_remind"],
            "remind_type": o["remind_type"], "case_id": c["id"] if c else 0,
            "case_name": c["name"] if c else "", "nick_name": st.patients[o["patient_id"]]["name"] if c else "",
            "case_sex": c["sex"] if c else 0, "case_age": c["age"] if c else 0}


@api("userActive/setOrderRemind")
def set_order_remind(st, r):
    o = own_order(st, r)
    is_remind, remind_type = r.num("is_remind"), r.num("remind_type", o["remind_type"])
    if is_remind not in (0, 1) or remind_type < 1:
        raise Fail(10001)
    o["is_remind"], o["remind_type"] = is_remind, remind_type
    return {}


@api("userActive/userCaseDetail")
def case_detail(st, r):
    c = st.cases.get(r.num("case_id"))
    if not c:
        raise Fail(10001)
    visits = sorted(c["visits"], key=lambda v: v["at"], reverse=True)
    return paged(r, visits, lambda v: {"visit_id": v["id"], "visit_hospital": v["hospital"],
                                       "visit_subject": v["subject"], "visit_time": fmt(v["at"])})


@api("userActive/userVisitRecordDetail")
def visit_detail(st, r):
    v = st.visits.get(r.num("visit_id"))
    if not v:
        raise Fail(10001)
    pics = lambda keys: "#".join(r.url(k) for k in keys)
    return {"visit_hospital": v["hospital"], "visit_subject": v["subject"], "visit_time": fmt(v["at"]),
            "visit_report": pics(v["report"]), "visit_tests": pics(v["tests"]),
            "visit_ct": pics(v["ct"]), "visit_other": pics(v["other"])}


# ---------------------------------------------------------------- clinic, profile, money

@api("userActive/getClinicInfo")
def clinic_info(st, r):
    return [{"name": c["name"], "tag_icon": r.url(c["icon"]), "url": r.page_url("clinic", "id=%d" % c["id"])}
            for c in st.d["clinic"]]


@api("userPersonalInfo/getIntroduction")
def get_introduction(st, r):
    return {"introduction": r.doc["introduction"], "speciality": r.doc["speciality"]}


@api("userActive/editIntroduction")
def edit_introduction(st, r):
    r.doc["speciality"], r.doc["introduction"] = r.p.get("speciality", ""), r.p.get("introduction", "")
    return {}


def mine(st, r, table):
    return [x for x in st.d[table] if x["doctor_id"] == r.doc["id"]]


def answered(st, r):
    """The doctor's questions with the doctor's replies, as the time of each one's last reply."""
    return [max(m["at"] for m in q["messages"] if m["who"] == 1) for q in st.questions.values()
            if q["doctor_id"] == r.doc["id"] and any(m["who"] == 1 for m in q["messages"])]


@api("userPersonalInfo/getMemberInfo")
def member_info(st, r):
    badges = [b for b in st.d["badges"] if b["id"] in r.doc["badges"]]
    return {"fans": len(mine(st, r, "fans")), "score": sum(s["score"] for s in mine(st, r, "scores")),
            "answer": sum(1 for t in answered(st, r) if this_month(t)), "is_vip": r.doc["is_vip"],
            "badge_list": [{"badge_name": b["name"], "badge_icon": r.url(b["icon"]),
                            "url": r.page_url("badge", "id=%d" % b["id"])} for b in badges]}


@api("userPersonalInfo/getFansInfo")
def fans_info(st, r):
    fans = mine(st, r, "fans")
    return {"fans": len(fans), "m_fans": sum(1 for f in fans if this_month(f["at"]))}


@api("userPersonalInfo/getScoreInfo")
def score_info(st, r):
    scores = mine(st, r, "scores")
    return {"url": r.page_url("score", "user_id=%d" % r.doc["id"]), "score": sum(s["score"] for s in scores),
            "m_score": sum(s["score"] for s in scores if this_month(s["at"]))}


@api("userPersonalInfo/getAnsweredInfo")
def answered_info(st, r):
    times = answered(st, r)
    return {"answer": len(times), "m_answer": sum(1 for t in times if this_month(t))}


@api("userPersonalInfo/getInviteInfo")
def invite_info(st, r):
    invite = st.d["invite"]
    invited = [x for x in st.doctors.values() if x["invited_by"] == r.doc["id"]]
    success = sum(1 for x in invited if x["auth"] == 1)
    return {"target_people": invite["target_people"], "success_invited": success, "reward": invite["reward"],
            "invited_people": len(invited), "total_reward": success * invite["reward"],
            "sub_reward": invite["reward"] * max(invite["target_people"] - success, 0),
            "is_show": 1 if success >= invite["target_people"] else 0, "invit_code": r.doc["invit_code"],
            "invit_url": r.page_url("invite", "code=" + r.doc["invit_code"])}


def month_income(st, r):
    """This month's income entries, their sum, and the sum less 20% tax on the part above 800."""
    entries = [x for x in mine(st, r, "incomes") if this_month(x["at"])]
    amount = round(sum(x["amount"] for x in entries), 2)
    return entries, amount, round(amount - max(amount - 800, 0) * 0.2, 2)


@api("userPersonalInfo/getAmountInfo")
def amount_info(st, r):
    _, amount, final = month_income(st, r)
    return {"url": r.page_url("income", "user_id=%d" % r.doc["id"]), "amount": amount, "final_amount": final}


@api("userPersonalInfo/getAccountInfo")
def account_info(st, r):
    bank = dict(r.doc["bank"])
    bank["account_name"] = bank["account_name"] or r.doc["name"]  # before a card: the doctor's own name
    return bank


@api("userPersonalInfo/setAccountInfo")
def set_account_info(st, r):
    r.doc["bank"] = {n: r.p.get(n, "") for n in ("account_name", "bank_name", "card_number", "deposit")}
    return {}


# ---------------------------------------------------------------- settings and messages

@api("localUpdate/checkClientVerDataUpgrade", auth=False)
def check_version(st, r):
    v = st.d["version"]
    parts = lambda s: [int(x) if x.isdigit() else 0 for x in s.split(".")]
    have, latest = parts(r.need("version")), parts(v["name"])
    width = max(len(have), len(latest))
    up_to_date = have + [0] * (width - len(have)) >= latest + [0] * (width - len(latest))
    return {"is_latestclientversion": 1 if up_to_date else 0, "latest_clientversionname": v["name"],
            "is_compeupgrade": v["is_compeupgrade"], "download_url": r.url(v["file"]),
            "release_note": v["release_note"]}


@api("operation/feedBack")
def feedback(st, r):
    content = r.need("content")
    st.feedback.append({"doctor_id": r.doc["id"], "user_account": r.p.get("user_account", ""),
                        "content": content, "at": datetime.now()})
    print("Feedback from doctor %d (%s): %s" % (r.doc["id"], r.p.get("user_account", ""), content), flush=True)
    return {}


@api("userPersonalInfo/getSystemMessages")
def system_messages(st, r):
    items = sorted((m for m in st.messages.values() if m["doctor_id"] == r.doc["id"]),
                   key=lambda m: (m["at"], m["id"]), reverse=True)
    return paged(r, items, lambda m: {
        "mess_id": m["id"], "type_id": m["type_id"], "mess_type": m["type"], "mess_content": m["content"],
        "push_time": fmt(m["at"]), "mess_is_read": 1 if m["read"] else 2})


@api("userPersonalInfo/systemMessagesStatus")
def message_status(st, r):
    m, status = st.messages.get(r.num("mess_id")), r.num("status")
    if not m or m["doctor_id"] != r.doc["id"] or status not in (1, 2):
        raise Fail(10001)
    m["read"] = status == 1
    return {}


# ---------------------------------------------------------------- pages (GET, plain HTML)

def page_html(title, lines):
    body = "".join("<p>%s</p>" % html.escape(x).replace("\n", "<br>") for x in lines)
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
            'content="width=device-width, initial-scale=1"><title>%s</title></head>'
            '<body><h3>%s</h3>%s</body></html>' % (html.escape(title), html.escape(title), body))


def find(items, value, key="id"):
    return next((x for x in items if str(x[key]) == value), None)


def page(st, path, q):
    """The title and lines of a page, or None."""
    name = path[len(API):]
    if name == "operation/bz":
        return "帮助", st.d["help"]
    if name == "operation/gywm":
        return "关于我们", st.d["about"] + ["当前版本：" + st.d["version"]["name"]]
    if name in ("page/notice", "page/clinic", "page/badge"):
        item = find(st.d[{"page/notice": "notices", "page/clinic": "clinic", "page/badge": "badges"}[name]],
                    q.get("id", ""))
        if item:
            return item.get("title", item.get("name")), ([fmt(item["at"])] if "at" in item else []) + [item["content"]]
    if name in ("page/score", "page/income"):
        doc = st.doctors.get(int(q["user_id"])) if q.get("user_id", "").isdigit() else None
        if not doc:
            return None
        r = Req({}, "", doc)
        if name == "page/score":
            scores = sorted(mine(st, r, "scores"), key=lambda s: s["at"], reverse=True)
            return "积分明细", ["总积分：%d，本月：%d" % (sum(s["score"] for s in scores),
                                                   sum(s["score"] for s in scores if this_month(s["at"])))] + [
                "%s  %s  +%d" % (fmt(s["at"]), s["note"], s["score"]) for s in scores]
        entries, amount, final = month_income(st, r)
        return "本月收入明细", ["%s  %s  %.2f元" % (fmt(x["at"]), x["note"], x["amount"])
                              for x in sorted(entries, key=lambda x: x["at"], reverse=True)] + [
            "合计：%.2f元" % amount, "超过800元的部分按20%%代扣个人所得税，实际收入：%.2f元" % final]
    if name == "page/invite":
        doc = find(st.doctors.values(), q.get("code", ""), "invit_code")
        if doc:
            return "邀请您加入阳光医生", ["下载阳光医生，注册时填写邀请码 %s，通过认证后邀请人可获得奖励。" % doc["invit_code"]]
    return None


# ---------------------------------------------------------------- the cloud store

def multipart(content_type, body):
    """Form fields and files of a multipart/form-data body: ({name: str}, {name: bytes})."""
    found = re.search(r'boundary="?([^";]+)"?', content_type or "")
    fields, files = {}, {}
    if not found:
        return fields, files
    for part in body.split(b"--" + found.group(1).encode())[1:-1]:
        head, _, value = part[2:].partition(b"\r\n\r\n")
        head, value = head.decode("utf-8", "replace"), value[:-2]
        name = re.search(r'name="([^"]*)"', head)
        if not name:
            continue
        if re.search(r'filename="', head):
            files[name.group(1)] = value
        else:
            fields[name.group(1)] = value.decode("utf-8")
    return fields, files


def upload(st, bucket, content_type, body):
    """Form upload: (HTTP status, answer)."""
    fields, files = multipart(content_type, body)
    try:
        policy = json.loads(base64.b64decode(fields.get("policy", "")))
    except ValueError:
        return 400, {"code": 400, "message": "policy is not Base64 JSON"}
    if fields.get("signature", "").lower() != md5(fields.get("policy", "") + "&" + SECRET):
        return 401, {"code": 401, "message": "signature does not match"}
    if int(policy.get("expiration", 0)) < time.time():
        return 403, {"code": 403, "message": "policy expired"}
    key = policy.get("save-key", "")
    if policy.get("bucket") != bucket or not key.startswith("/") or ".." in key.split("/") or "file" not in files:
        return 400, {"code": 400, "message": "bucket, save-key or file missing"}
    path = os.path.join(st.uploads, key.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(files["file"])
    st.store[key] = path
    return 200, {"code": 200, "message": "ok", "url": key}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    st = None
    lock = threading.Lock()

    def base(self):
        return "http://127.0.0.1:%d" % self.server.server_port

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def answer(self, code, data):
        self.send_json({"code": code, "msg": MESSAGES.get(code, ""), "data": data})

    def not_found(self):
        self.send_json({"code": 404, "msg": "no such path", "data": {}}, 404)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        with self.lock:
            st = self.st
            if url.path == "/sms":
                sms = st.sms.get(q.get("user_account", ""))
                if not sms:
                    return self.answer(10014, {})
                return self.answer(0, {"user_account": q["user_account"], "type": sms["type"], "sms_code": sms["code"]})
            if url.path.startswith("/upyun/"):
                path = st.store.get(url.path[len("/upyun"):])
                if not path:
                    return self.not_found()
                with open(path, "rb") as f:
                    body = f.read()
                kind = "audio/amr" if path.endswith(".amr") else mimetypes.guess_type(path)[0]
                return self.send(200, body, kind or "application/octet-stream")
            found = page(st, url.path, q) if url.path.startswith(API) else None
            if not found:
                return self.not_found()
            self.send(200, page_html(*found).encode("utf-8"), "text/html; charset=utf-8")

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with self.lock:
            st = self.st
            if url.path.startswith("/upyun-api/"):
                status, reply = upload(st, url.path[len("/upyun-api/"):].strip("/"),
                                       self.headers.get("Content-Type"), body)
                return self.send_json(reply, status)
            if url.path not in ROUTES:
                return self.not_found()
            handler, auth = ROUTES[url.path]
            params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            params.update({k: v[-1] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
            doc = st.doctors.get(st.tokens.get(params.get("token", "")))
            if doc and str(doc["id"]) != params.get("user_id", ""):
                doc = None
            try:
                if auth and not doc:
                    raise Fail(10003)
                self.answer(0, handler(st, Req(params, self.base(), doc)))
            except Fail as e:
                self.answer(e.code, e.data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the doctor app's servers")
    parser.add_argument("--port", type=int, default=8180)
    args = parser.parse_args()
    uploads = os.path.join(HERE, "uploads", str(args.port))
    shutil.rmtree(uploads, ignore_errors=True)
    Handler.st = State(os.path.join(HERE, "data.json"), uploads)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Serving http://127.0.0.1:%d (demo doctor 13800138000 / 123456)" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
