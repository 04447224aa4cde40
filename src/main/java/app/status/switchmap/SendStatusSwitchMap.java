package app.status.switchmap;
