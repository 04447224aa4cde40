package app.account.status;
