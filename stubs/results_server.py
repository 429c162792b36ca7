#!/usr/bin/env python3
# Stand-in for the results server (the real one can't be had here): it takes
# POST /mobile/json.php with the form field "json", keeps and prints each result
# (one JSON object per line on stdout) and answers 200, or 400 for bad JSON.
# Usage: python3 stubs/results_server.py PORT
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

received = []


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.split("?")[0] != "/mobile/json.php":
            return self.answer(404)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            result = json.loads(parse_qs(body.decode("utf-8"))["json"][0])
        except (KeyError, ValueError):
            return self.answer(400)
        received.append(result)
        print(json.dumps(result), flush=True)
        self.answer(200)

    def do_GET(self):
        self.answer(404)

    def answer(self, code):
        self.send_response(code)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
