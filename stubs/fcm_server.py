#!/usr/bin/env python3
# Stand-in for Firebase Cloud Messaging's send address (no machine here reaches it): takes the JSON message as
# ObituarioCadastro.Notificar posts it, refuses one without "Authorization: key=...", answers with a message id
# and prints the notice that it would deliver. Usage: python3 stubs/fcm_server.py [port], 8089 by default.
import itertools, json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

ids = itertools.count(1)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if not self.headers.get("Authorization", "").startswith("key="):
            return self.answer(401, {"error": "Unauthorized"})
        try:
            message = json.loads(body)
            notice = message["notification"]
        except (ValueError, KeyError) as e:
            return self.answer(400, {"error": "InvalidMessage: %s" % e})
        print("topic=%s title=%s body=%s" % (message.get("to"), notice.get("title"), notice.get("body")), flush=True)
        self.answer(200, {"message_id": next(ids)})

    def answer(self, status, content):
        data = json.dumps(content).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


HTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler).serve_forever()
