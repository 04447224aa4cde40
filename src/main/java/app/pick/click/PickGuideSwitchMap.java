package app.pick.click;
