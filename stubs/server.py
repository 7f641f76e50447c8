# Stand-in for the news site and update server, for local runs and tests.
# Usage: python3 stubs/server.py DATAFILE CERT KEY   (serves https://127.0.0.1:443)
import io
import json
import ssl
import sys
import time
import zipfile
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATAFILE = None


def load():
    with open(DATAFILE, encoding="utf-8") as f:
        return json.load(f)


def entries(data, aids):
    out = []
    for aid in aids:
        a = data.get("articles", {}).get(str(aid))
        if a is None:
            continue
        out.append('<div class="news-item"><a href="/plus/view.php?aid=%s">%s</a>'
                   '<span class="source">%s</span><span class="date">%s</span></div>'
                   % (escape(str(aid)), escape(a.get("title", "")),
                      escape(a.get("source", "")), escape(a.get("date", ""))))
    return "".join(out)


def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body>%s</body></html>' % (escape(title), body))


def version_tuple(v):
    parts = []
    for p in str(v).strip().split("."):
        digits = "".join(c for c in p if c.isdigit())
        parts.append(int(digits) if digits else 0)
    while parts and parts[-1] == 0:
        parts.pop()
    return parts


def apk_bytes(version):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("version.txt", version)
    return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, ctype, body):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def html(self, body, code=200):
        self.send(code, "text/html; charset=utf-8", body)

    def not_found(self):
        self.html(page("404", "<h1>404 Not Found</h1>"), 404)

    def do_GET(self):
        try:
            self.route()
        except Exception as e:  # keep serving; report the problem
            sys.stderr.write("error: %r\n" % (e,))
            self.send(500, "text/plain; charset=utf-8", "internal error\n")

    def route(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        data = load()
        path = url.path
        if path == "/":
            home = data.get("home", {})
            body = ('<div class="clearfix ovh">%s</div>'
                    '<div class="pdl20 pdr20 carousel-item breaking-news active">%s</div>'
                    '<div class="carousel carousel-news-rank-aside slide">%s</div>'
                    % (entries(data, home.get("focus", [])),
                       entries(data, home.get("instant", [])),
                       entries(data, home.get("popular", []))))
            self.html(page("联合早报", body))
        elif path == "/plus/list.php":
            cat = data.get("categories", {}).get(q.get("tid", ""))
            if cat is None:
                return self.not_found()
            time.sleep(float(cat.get("delay", 0)))  # seconds; lets a test make this reply late
            body = ('<h2>%s</h2><div class="row reset-row-margin">%s</div>'
                    % (escape(cat.get("name", "")), entries(data, cat.get("articles", []))))
            self.html(page(cat.get("name", ""), body))
        elif path == "/plus/view.php":
            a = data.get("articles", {}).get(q.get("aid", ""))
            if a is None:
                return self.not_found()
            time.sleep(float(a.get("delay", 0)))
            paras = "".join("<p>%s</p>" % escape(p) for p in a.get("paragraphs", []))
            body = ('<h1 class="article-title">%s</h1><div class="article-info">'
                    '<span class="article-time">发布：%s</span> '
                    '<span class="article-source">来源：%s</span></div>'
                    '<div class="article-content">%s</div>'
                    % (escape(a.get("title", "")), escape(a.get("time", "")),
                       escape(a.get("source", "")), paras))
            self.html(page(a.get("title", ""), body))
        elif path == "/api/version_check.php":
            if "version" not in q:
                reply = {"code": 1, "message": "missing version", "data": None}
            else:
                up = data.get("update", {})
                latest = str(up.get("latestVersion", ""))
                cur = q["version"]
                reply = {"code": 0, "message": "ok", "data": {
                    "hasUpdate": version_tuple(cur) < version_tuple(latest),
                    "latestVersion": latest,
                    "currentVersion": cur,
                    "updateDescription": up.get("description", ""),
                    "forceUpdate": bool(up.get("forceUpdate", False)),
                    "downloadUrl": "https://updates.example/download/tingzaobao-%s.apk" % latest,
                }}
            self.send(200, "application/json; charset=utf-8",
                      json.dumps(reply, ensure_ascii=False))
        elif path.startswith("/download/"):
            latest = str(data.get("update", {}).get("latestVersion", ""))
            if path != "/download/tingzaobao-%s.apk" % latest:
                return self.not_found()
            self.send(200, "application/vnd.android.package-archive", apk_bytes(latest))
        else:
            self.not_found()

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True
    ctx = None

    def finish_request(self, request, client_address):
        # TLS handshake in the worker thread, so a slow client can't block accept()
        request.settimeout(30)
        conn = self.ctx.wrap_socket(request, server_side=True)
        try:
            super().finish_request(conn, client_address)
        finally:
            conn.close()

    def handle_error(self, request, client_address):
        sys.stderr.write("connection error from %s: %r\n" % (client_address[0], sys.exc_info()[1]))


def main():
    global DATAFILE
    if len(sys.argv) != 4:
        sys.exit("usage: server.py DATAFILE CERT KEY")
    DATAFILE, cert, key = sys.argv[1:]
    load()  # fail early on a bad data file
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    Server.ctx = ctx
    httpd = Server(("127.0.0.1", 443), Handler)
    sys.stderr.write("serving %s on https://127.0.0.1:443\n" % DATAFILE)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
