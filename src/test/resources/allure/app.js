// app.js of the test reports
